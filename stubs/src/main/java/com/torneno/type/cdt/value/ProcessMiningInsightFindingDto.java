// Stand-in for the platform's generated bean of the ProcessMiningInsightFindingDto data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Value;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningInsightFindingDto extends GeneratedCdt {
  private Object finding;
  private Long id;
  private Long insightId;
  private Long orderIndex;
  private Long snapshotCount;
  private String snapshotImpact;
  private String snapshotImpactMs;
  private String snapshotMetric;

  public ProcessMiningInsightFindingDto() {
  }

  public ProcessMiningInsightFindingDto(Value<?> value) {
    super(value);
  }
}
