// Stand-in for the platform's converter of attribute-exploration arguments into a request.
package com.torneno.processmining.dtoconverters.v4.exploreattributes;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.processmining.dtoconverters.v2.filters.FilterSetDtoConverter;
import com.torneno.processminingclient.generated.model.ExploreAttributesRequest;

import java.util.List;

public class ExploreAttributesRequestDtoConverter {
  private final FilterSetDtoConverter filterSetDtoConverter;

  public ExploreAttributesRequestDtoConverter(FilterSetDtoConverter filterSetDtoConverter) {
    this.filterSetDtoConverter = filterSetDtoConverter;
  }

  /** Paging is a map with startIndex (from 1) and batchSize (-1 for all); null categories mean every attribute. */
  public ExploreAttributesRequest convertToRequest(String[] categories, Value paging, String searchTerm, Value filters,
      Boolean queryValueCounts) {
    ImmutableDictionary p = paging == null || !(paging.getValue() instanceof ImmutableDictionary d) ? ImmutableDictionary.empty() : d;
    int batchSize = p.containsKey("batchSize") ? p.get("batchSize").intValue() : -1;
    int startIndex = p.containsKey("startIndex") ? p.get("startIndex").intValue() : 1;
    return new ExploreAttributesRequest()
        .attributeCategories(categories == null ? null : List.of(categories))
        .page(batchSize > 0 ? Math.max(0, startIndex - 1) / batchSize : 0)
        .pageSize(batchSize > 0 ? batchSize : null)
        .searchTerm(searchTerm)
        .filters(filterSetDtoConverter.fromValue(filters))
        .queryValueCounts(queryValueCounts);
  }
}
