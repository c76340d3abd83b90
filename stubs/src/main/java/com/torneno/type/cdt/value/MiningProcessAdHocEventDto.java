// Stand-in for the platform's generated bean of the MiningProcessAdHocEventDto data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MiningProcessAdHocEventDto extends GeneratedCdt {
  private String eventName;
  private Long id;
  private Boolean isDismissed;

  public MiningProcessAdHocEventDto() {
  }
}
