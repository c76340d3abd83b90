// Stand-in for the process-mining client's generated one-of wrapper: holds one of its variants.
package com.torneno.processminingclient.generated.model;

public class ImpactFactorDataImpactFactor extends AbstractOpenApiSchema {
  public ImpactFactorDataImpactFactor() {
  }

  public ImpactFactorDataImpactFactor(Object instance) {
    super(instance);
  }

  public FollowerFactor getFollowerFactor() {
    return (FollowerFactor) getActualInstance();
  }
}
