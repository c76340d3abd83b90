// Stand-in for the platform's generated bean of the ProcessMiningCountKpiDto data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiCountOption;
import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningCountKpiDto extends GeneratedCdt {
  private List<Object> countConfigs;
  private ProcessMiningCustomKpiCountOption countOption;
  private Long id;
  private Long kpiId;

  public ProcessMiningCountKpiDto() {
  }
}
