// Stand-in for the platform's generated bean of the ProcessMiningAnalysisConfigDto data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Value;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningAnalysisConfigDto extends GeneratedCdt {
  private String costCustomFieldUuid;
  private String currency;
  private ProcessMiningScopeDto defaultScope;
  private Long id;
  private String processUuid;

  public ProcessMiningAnalysisConfigDto() {
  }

  public ProcessMiningAnalysisConfigDto(Value<?> value) {
    super(value);
  }
}
