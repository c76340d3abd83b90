// Stand-in for the platform's generated bean of the ProcessMiningSequenceDurationKpiDto data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningSequenceDurationKpiDto extends GeneratedCdt {
  private Boolean direct;
  private String fromActivity;
  private Long id;
  private String toActivity;

  public ProcessMiningSequenceDurationKpiDto() {
  }

  public Boolean isDirect() {
    return direct;
  }
}
