// Stand-in for the platform's generated bean of the ProcessMiningNumericAttributeStatisticKpiDto data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningNumericAttributeStatisticKpiDto extends GeneratedCdt {
  private String attributeCategory;
  private Long id;

  public ProcessMiningNumericAttributeStatisticKpiDto() {
  }
}
