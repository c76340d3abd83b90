// Stand-in for the platform's generated bean of the ProcessMiningActivitySlaKpiDto data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningActivitySlaKpiDto extends GeneratedCdt {
  private String activity;
  private Long id;

  public ProcessMiningActivitySlaKpiDto() {
  }
}
