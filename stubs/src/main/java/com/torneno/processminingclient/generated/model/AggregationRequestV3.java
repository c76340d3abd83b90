// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import java.util.List;
import lombok.Data;

@Data
public class AggregationRequestV3 {
  private FilterSet filters;
  private AggregationRequestV3Grouping grouping;
  private List<AggregationRequestV3MetricsInner> metrics;
  private AggregationOptionsV3 options;
  private AggregationRequestV3ValuesFrom valuesFrom;

  public AggregationRequestV3 filters(FilterSet filters) {
    this.filters = filters;
    return this;
  }

  public AggregationRequestV3 grouping(AggregationRequestV3Grouping grouping) {
    this.grouping = grouping;
    return this;
  }

  public AggregationRequestV3 metrics(List<AggregationRequestV3MetricsInner> metrics) {
    this.metrics = metrics;
    return this;
  }

  public AggregationRequestV3 options(AggregationOptionsV3 options) {
    this.options = options;
    return this;
  }

  public AggregationRequestV3 valuesFrom(AggregationRequestV3ValuesFrom valuesFrom) {
    this.valuesFrom = valuesFrom;
    return this;
  }
}
