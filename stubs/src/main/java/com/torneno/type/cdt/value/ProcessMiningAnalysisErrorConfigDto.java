// Stand-in for the platform's generated bean of the ProcessMiningAnalysisErrorConfigDto data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Value;
import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningAnalysisErrorConfigDto extends GeneratedCdt {
  private Long analysisConfigId;
  private String configType;
  private Long id;
  private String predecessor;
  private List<ProcessMiningAnalysisErrorConfigSuccessorDto> successors;

  public ProcessMiningAnalysisErrorConfigDto() {
  }

  public ProcessMiningAnalysisErrorConfigDto(Value<?> value) {
    super(value);
  }
}
