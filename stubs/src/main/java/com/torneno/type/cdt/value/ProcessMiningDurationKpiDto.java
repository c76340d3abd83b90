// Stand-in for the platform's generated bean of the ProcessMiningDurationKpiDto data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiMeasureOption;
import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiUnitOption;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningDurationKpiDto extends GeneratedCdt {
  private Object durationConfig;
  private Long id;
  private Long kpiId;
  private ProcessMiningCustomKpiMeasureOption measureOption;
  private ProcessMiningCustomKpiUnitOption unitOption;

  public ProcessMiningDurationKpiDto() {
  }
}
