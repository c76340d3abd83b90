// Stand-in for the platform's converter from an aggregation-request value to the client's request.
package com.torneno.processmining.dtoconverters.v3.aggregation;

import com.torneno.core.expr.portable.Value;
import com.torneno.processmining.dtoconverters.ModelValues;
import com.torneno.processminingclient.generated.model.AggregationRequestV3;

public class AggregationRequestV3DtoConverter {
  /** A record or map with valuesFrom, metrics, filters, grouping and options, named as the request's properties. */
  public AggregationRequestV3 fromValue(Value<?> value) {
    return ModelValues.read(value, AggregationRequestV3.class);
  }
}
