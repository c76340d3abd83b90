// Stand-in for the process-mining client's generated one-of wrapper: holds one of its variants.
package com.torneno.processminingclient.generated.model;

public class AggregationRequestV3Grouping extends AbstractOpenApiSchema {
  public AggregationRequestV3Grouping() {
  }

  public AggregationRequestV3Grouping(Object instance) {
    super(instance);
  }
}
