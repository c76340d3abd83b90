// Stand-in for the platform's generated bean of the ProcessMiningDiscoveredModelResultDto data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Value;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningDiscoveredModelResultDto extends GeneratedCdt {
  private Object activityPerformanceStatistics;
  private ProcessMiningDirectFollowerStatisticsDto directFollowerStatistics;

  public ProcessMiningDiscoveredModelResultDto() {
  }

  public ProcessMiningDiscoveredModelResultDto(Value<?> value) {
    super(value);
  }
}
