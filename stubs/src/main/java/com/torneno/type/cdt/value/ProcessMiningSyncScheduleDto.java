// Stand-in for the platform's generated bean of the ProcessMiningSyncScheduleDto data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Value;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningSyncScheduleDto extends GeneratedCdt {
  private Boolean activated;
  private String dayOfWeek;
  private String frequency;
  private Long id;
  private Long scheduleTimeValue;

  public ProcessMiningSyncScheduleDto() {
  }

  public ProcessMiningSyncScheduleDto(Value<?> value) {
    super(value);
  }
}
