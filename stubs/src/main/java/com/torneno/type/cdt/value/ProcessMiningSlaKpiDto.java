// Stand-in for the platform's generated bean of the ProcessMiningSlaKpiDto data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.cdt.ProcessMiningDurationUnitOption;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningSlaKpiDto extends GeneratedCdt {
  private Double duration;
  private ProcessMiningDurationUnitOption durationUnits;
  private Long id;
  private Boolean isViolation;
  private Long kpiId;
  private Object slaConfig;

  public ProcessMiningSlaKpiDto() {
  }

  public Boolean isIsViolation() {
    return isViolation;
  }
}
