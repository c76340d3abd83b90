// Stand-in for the process-mining client's generated one-of wrapper: holds one of its variants.
package com.torneno.processminingclient.generated.model;

public class ProcessMiningKPIValuesFrom extends AbstractOpenApiSchema {
  public ProcessMiningKPIValuesFrom() {
  }

  public ProcessMiningKPIValuesFrom(Object instance) {
    super(instance);
  }
}
