// Stand-in for the platform's generated bean of the ProcessMiningActivityDurationKpiDto data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningActivityDurationKpiDto extends GeneratedCdt {
  private String activity;
  private Long id;

  public ProcessMiningActivityDurationKpiDto() {
  }
}
