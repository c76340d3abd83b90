// Stand-in for the platform's generated bean of the MiningProcessFieldAlertDto data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MiningProcessFieldAlertDto extends GeneratedCdt {
  private String alertType;
  private String fieldName;
  private Long id;
  private Boolean isForEvent;

  public MiningProcessFieldAlertDto() {
  }
}
