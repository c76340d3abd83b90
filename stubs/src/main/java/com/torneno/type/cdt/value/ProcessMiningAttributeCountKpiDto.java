// Stand-in for the platform's generated bean of the ProcessMiningAttributeCountKpiDto data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningAttributeCountKpiDto extends GeneratedCdt {
  private String attributeCategory;
  private String attributeValue;
  private Long id;

  public ProcessMiningAttributeCountKpiDto() {
  }
}
