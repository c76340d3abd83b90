// Stand-in for the platform's generated bean of the ProcessMiningInvestigationGridProjection data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.cdt.InvestigationGoal;
import java.sql.Timestamp;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningInvestigationGridProjection extends GeneratedCdt {
  private Timestamp analysisEndTs;
  private Timestamp analysisStartTs;
  private InvestigationGoal goal;
  private Long id;
  private String name;
  private Long numCases;
  private Long numInsights;

  public ProcessMiningInvestigationGridProjection() {
  }
}
