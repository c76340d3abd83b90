// Stand-in for the process-mining client's generated one-of wrapper: holds one of its variants.
package com.torneno.processminingclient.generated.model;

public class AggregationRequestV3MetricsInner extends AbstractOpenApiSchema {
  public AggregationRequestV3MetricsInner() {
  }

  public AggregationRequestV3MetricsInner(Object instance) {
    super(instance);
  }
}
