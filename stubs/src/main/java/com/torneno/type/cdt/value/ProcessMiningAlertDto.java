// Stand-in for the platform's generated bean of the ProcessMiningAlertDto data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningAlertDto extends GeneratedCdt {
  private Boolean enabled;
  private Long id;

  public ProcessMiningAlertDto() {
  }

  public Boolean isEnabled() {
    return enabled;
  }
}
