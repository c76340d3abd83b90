// Stand-in for the platform's generated bean of the ProcessMiningAnalysisErrorConfigSuccessorDto data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningAnalysisErrorConfigSuccessorDto extends GeneratedCdt {
  private Long id;
  private String successor;

  public ProcessMiningAnalysisErrorConfigSuccessorDto() {
  }
}
