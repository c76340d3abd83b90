// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class DurationMetric {
  private DurationMetricAggregationFunction aggregationFunction;
  private TypeEnum type;

  public DurationMetric aggregationFunction(DurationMetricAggregationFunction aggregationFunction) {
    this.aggregationFunction = aggregationFunction;
    return this;
  }

  public DurationMetric type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public enum TypeEnum implements ApiEnum { DURATION }
}
