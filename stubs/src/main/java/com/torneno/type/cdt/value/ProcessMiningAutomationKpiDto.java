// Stand-in for the platform's generated bean of the ProcessMiningAutomationKpiDto data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningAutomationKpiDto extends GeneratedCdt {
  private Long id;
  private Long kpiId;

  public ProcessMiningAutomationKpiDto() {
  }
}
