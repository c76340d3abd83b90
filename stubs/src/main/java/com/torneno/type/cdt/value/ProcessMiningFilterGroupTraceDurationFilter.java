// Stand-in for the platform's generated bean of the ProcessMiningFilterGroupTraceDurationFilter data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupDurationUnit;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningFilterGroupTraceDurationFilter extends GeneratedCdt {
  private ProcessMiningFilterGroupDurationUnit durationUnit;
  private Long maxTraceDuration;
  private Long minTraceDuration;

  public ProcessMiningFilterGroupTraceDurationFilter() {
  }
}
