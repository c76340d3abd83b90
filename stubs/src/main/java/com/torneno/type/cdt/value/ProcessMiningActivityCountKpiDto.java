// Stand-in for the platform's generated bean of the ProcessMiningActivityCountKpiDto data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningActivityCountKpiDto extends GeneratedCdt {
  private String activity;
  private Long id;

  public ProcessMiningActivityCountKpiDto() {
  }
}
