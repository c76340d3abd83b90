// Stand-in for the platform's generated bean of the ProcessMiningStatisticKpiDto data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiMeasureOption;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningStatisticKpiDto extends GeneratedCdt {
  private Long id;
  private Long kpiId;
  private ProcessMiningCustomKpiMeasureOption measureOption;
  private Object statisticConfig;
  private String unit;

  public ProcessMiningStatisticKpiDto() {
  }
}
