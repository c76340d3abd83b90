// Stand-in for the platform's generated bean of the ProcessMiningDiscoverCasesResultDto data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Value;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningDiscoverCasesResultDto extends GeneratedCdt {
  private Long total;

  public ProcessMiningDiscoverCasesResultDto() {
  }

  public ProcessMiningDiscoverCasesResultDto(Value<?> value) {
    super(value);
  }
}
