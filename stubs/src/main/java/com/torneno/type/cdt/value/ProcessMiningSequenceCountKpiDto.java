// Stand-in for the platform's generated bean of the ProcessMiningSequenceCountKpiDto data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningSequenceCountKpiDto extends GeneratedCdt {
  private Boolean direct;
  private String fromActivity;
  private Long id;
  private String toActivity;

  public ProcessMiningSequenceCountKpiDto() {
  }

  public Boolean isDirect() {
    return direct;
  }
}
