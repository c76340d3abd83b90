// Stand-in for the process-mining client's generated one-of wrapper: holds one of its variants.
package com.torneno.processminingclient.generated.model;

public class ProcessMiningKPIMetric extends AbstractOpenApiSchema {
  public ProcessMiningKPIMetric() {
  }

  public ProcessMiningKPIMetric(Object instance) {
    super(instance);
  }
}
