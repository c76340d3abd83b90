// Stand-in for the platform's generated bean of the ProcessMiningInsightDto data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningWarnOption;
import java.sql.Timestamp;
import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningInsightDto extends GeneratedCdt {
  private Long collabGroupId;
  private String createdBy;
  private String createdByDisplayName;
  private List<ProcessMiningInsightFindingDto> findings;
  private Long id;
  private Long investigationId;
  private Long miningKpiId;
  private Long miningScopeId;
  private Timestamp modifiedTs;
  private String name;
  private String notes;
  private ProcessMiningPotentialSavingsCfgDto potentialSavingsCfg;
  private Object snapshotMetrics;
  private ProcessMiningAnalysisTimeframeDto timeframe;
  private ProcessMiningWarnOption warnOption;
  private Timestamp warnTs;

  public ProcessMiningInsightDto() {
  }

  public ProcessMiningInsightDto(Value<?> value) {
    super(value);
  }
}
