// Stand-in for the platform's generated bean of the ProcessMiningInsightSavingsFactorDto data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningInsightSavingsFactorDto extends GeneratedCdt {
  private ProcessMiningInsightFindingDto finding;
  private Double potentialSavings;

  public ProcessMiningInsightSavingsFactorDto() {
  }
}
