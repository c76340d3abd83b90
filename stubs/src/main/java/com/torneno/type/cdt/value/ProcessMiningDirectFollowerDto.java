// Stand-in for the platform's generated bean of the ProcessMiningDirectFollowerDto data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningDirectFollowerDto extends GeneratedCdt {
  private String fromEvent;
  private String toEvent;
  private String count;

  public ProcessMiningDirectFollowerDto() {
  }
}
