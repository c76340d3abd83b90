// Stand-in for the platform's generated bean of the ProcessMiningSequenceSlaKpiDto data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningSequenceSlaKpiDto extends GeneratedCdt {
  private String fromActivity;
  private Long id;
  private String toActivity;

  public ProcessMiningSequenceSlaKpiDto() {
  }
}
