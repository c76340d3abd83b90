// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class ProcessMiningKPI {
  private ProcessMiningKPIMetric metric;
  private ProcessMiningKPIValuesFrom valuesFrom;

  public ProcessMiningKPI metric(ProcessMiningKPIMetric metric) {
    this.metric = metric;
    return this;
  }

  public ProcessMiningKPI valuesFrom(ProcessMiningKPIValuesFrom valuesFrom) {
    this.valuesFrom = valuesFrom;
    return this;
  }
}
