// Stand-in for the platform's generated bean of the ProcessMiningSequenceFilterDto data type.
package com.torneno.type.cdt.value;

import java.sql.Timestamp;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningSequenceFilterDto extends GeneratedCdt {
  private Timestamp createdTs;
  private Boolean direct;
  private Boolean inverted;
  private String preActivity;
  private String succActivity;

  public ProcessMiningSequenceFilterDto() {
  }

  public Boolean isDirect() {
    return direct;
  }

  public Boolean isInverted() {
    return inverted;
  }
}
