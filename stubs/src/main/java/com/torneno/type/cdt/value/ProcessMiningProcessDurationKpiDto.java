// Stand-in for the platform's generated bean of the ProcessMiningProcessDurationKpiDto data type.
package com.torneno.type.cdt.value;

public class ProcessMiningProcessDurationKpiDto extends GeneratedCdt {
  public ProcessMiningProcessDurationKpiDto() {
  }
}
