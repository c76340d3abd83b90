// Stand-in for the process-mining client's generated one-of wrapper: holds one of its variants.
package com.torneno.processminingclient.generated.model;

public class AggregationResultV3DataInner extends AbstractOpenApiSchema {
  public AggregationResultV3DataInner() {
  }

  public AggregationResultV3DataInner(Object instance) {
    super(instance);
  }

  public AggregatedDataV3 getAggregatedDataV3() {
    return (AggregatedDataV3) getActualInstance();
  }
}
