// Stand-in for the platform's converter from a filter-set value to the client's FilterSet.
package com.torneno.processmining.dtoconverters.v2.filters;

import com.torneno.core.expr.portable.Value;
import com.torneno.processmining.dtoconverters.ModelValues;
import com.torneno.processminingclient.generated.model.FilterSet;

public class FilterSetDtoConverter {
  /** A map with caseFilters and followerFilters, each filter a map with its "type"; null gives no filters. */
  public FilterSet fromValue(Value<?> value) {
    FilterSet filters = ModelValues.read(value, FilterSet.class);
    return filters == null ? new FilterSet() : filters;
  }
}
