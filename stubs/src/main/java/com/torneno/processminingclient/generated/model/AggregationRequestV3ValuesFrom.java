// Stand-in for the process-mining client's generated one-of wrapper: holds one of its variants.
package com.torneno.processminingclient.generated.model;

public class AggregationRequestV3ValuesFrom extends AbstractOpenApiSchema {
  public AggregationRequestV3ValuesFrom() {
  }

  public AggregationRequestV3ValuesFrom(Object instance) {
    super(instance);
  }
}
