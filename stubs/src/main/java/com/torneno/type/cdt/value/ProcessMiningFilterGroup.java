// Stand-in for the platform's generated bean of the ProcessMiningFilterGroup data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupAnalysisTimePeriod;
import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupComparisonFunction;
import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningFilterGroup extends GeneratedCdt {
  private List<ProcessMiningActivityFilterDto> activityFilters;
  private ProcessMiningFilterGroupAnalysisTimePeriod analysisTimePeriod;
  private List<Object> baselineFilters;
  private ProcessMiningFilterGroupComparisonFunction compareToFunction;
  private Timestamp customEndTimePeriod;
  private Timestamp customStartTimePeriod;
  private List<ProcessMiningDurationFilterDto> durationFilters;
  private List<ProcessMiningSequenceFilterDto> sequenceFilters;
  private ProcessMiningFilterGroupTraceDurationFilter traceDurationFilter;

  public ProcessMiningFilterGroup() {
  }

  public ProcessMiningFilterGroup(Value<?> value) {
    super(value);
  }

  /** As on the platform's bean, a value put in reads back as Java: a dictionary as a FieldAddressableValue. */
  public void setBaselineFilters(List<Object> baselineFilters) {
    this.baselineFilters = baselineFilters == null ? null : baselineFilters.stream()
        .map(f -> f instanceof Value ? AbstractCdt.toJava((Value<?>) f) : f).collect(Collectors.toList());
  }
}
