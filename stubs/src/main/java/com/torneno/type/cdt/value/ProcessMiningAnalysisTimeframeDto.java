// Stand-in for the platform's generated bean of the ProcessMiningAnalysisTimeframeDto data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupAnalysisTimePeriod;
import java.sql.Timestamp;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningAnalysisTimeframeDto extends GeneratedCdt {
  private Timestamp endTs;
  private Timestamp startTs;
  private ProcessMiningFilterGroupAnalysisTimePeriod timePeriod;

  public ProcessMiningAnalysisTimeframeDto() {
  }
}
