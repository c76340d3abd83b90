// Stand-in for the platform's generated bean of the ProcessMiningCaseDurationSlaKpiDto data type.
package com.torneno.type.cdt.value;

public class ProcessMiningCaseDurationSlaKpiDto extends GeneratedCdt {
  public ProcessMiningCaseDurationSlaKpiDto() {
  }
}
