// Stand-in for the process-mining client's generated one-of wrapper: holds one of its variants.
package com.torneno.processminingclient.generated.model;

public class DiscoverImpactFactorsRequestFactorTypesInner extends AbstractOpenApiSchema {
  public DiscoverImpactFactorsRequestFactorTypesInner() {
  }

  public DiscoverImpactFactorsRequestFactorTypesInner(Object instance) {
    super(instance);
  }
}
