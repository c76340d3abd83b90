// Stand-in for the platform's generated bean of the ProcessMiningInvestigationDto data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.InvestigationGoal;
import java.sql.Timestamp;
import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningInvestigationDto extends GeneratedCdt {
  private ProcessMiningFilterGroup baselineFilters;
  private String createdBy;
  private InvestigationGoal goal;
  private Long id;
  private List<ProcessMiningInsightDto> insights;
  private String logId;
  private Timestamp modifiedTs;
  private String name;
  private Long numCases;

  public ProcessMiningInvestigationDto() {
  }

  public ProcessMiningInvestigationDto(Value<?> value) {
    super(value);
  }
}
