// Stand-in for the platform's generated bean of the ProcessMiningFieldDto data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningFieldDto extends GeneratedCdt {
  private String eventProvider;
  private Long id;
  private String processMiningName;
  private String semantic;

  public ProcessMiningFieldDto() {
  }
}
