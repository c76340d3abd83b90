// Stand-in for the process-mining client's generated one-of wrapper: holds one of its variants.
package com.torneno.processminingclient.generated.model;

public class DurationMetricAggregationFunction extends AbstractOpenApiSchema {
  public DurationMetricAggregationFunction() {
  }

  public DurationMetricAggregationFunction(Object instance) {
    super(instance);
  }
}
