// Stand-in for the platform's generated bean of the ActivityPerformanceStatisticsDto data type.
package com.torneno.type.cdt.value;

import com.torneno.type.cdt.value.bridge.FieldAddressableValue;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ActivityPerformanceStatisticsDto extends GeneratedCdt {
  private Long caseCount;

  public ActivityPerformanceStatisticsDto() {
  }

  public ActivityPerformanceStatisticsDto(FieldAddressableValue value) {
    super(value.toValue());
  }
}
