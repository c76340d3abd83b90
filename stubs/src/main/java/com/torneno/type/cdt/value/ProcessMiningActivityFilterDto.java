// Stand-in for the platform's generated bean of the ProcessMiningActivityFilterDto data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Value;
import java.sql.Timestamp;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningActivityFilterDto extends GeneratedCdt {
  private String activity;
  private Timestamp createdTs;
  private Boolean inverted;
  private Boolean isEndpoint;
  private Boolean isStart;
  private String type;

  public ProcessMiningActivityFilterDto() {
  }

  public ProcessMiningActivityFilterDto(Value<?> value) {
    super(value);
  }

  public Boolean isInverted() {
    return inverted;
  }

  public Boolean isIsEndpoint() {
    return isEndpoint;
  }

  public Boolean isIsStart() {
    return isStart;
  }
}
