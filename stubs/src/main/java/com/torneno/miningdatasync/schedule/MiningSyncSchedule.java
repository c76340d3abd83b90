// Stand-in for the platform's recurring sync schedule of a mining process.
package com.torneno.miningdatasync.schedule;

import com.torneno.type.cdt.value.ProcessMiningSyncScheduleDto;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class MiningSyncSchedule {
  private final Long id;
  private final Boolean activated;
  private final MiningScheduleWeekDay dayOfWeek;
  private final MiningScheduleFrequencyType frequency;
  private final Long scheduleTimeValue;

  public static class MiningSyncScheduleBuilder {
    private ProcessMiningSyncScheduleDto dto;

    public MiningSyncScheduleBuilder fromCdt(ProcessMiningSyncScheduleDto dto) {
      this.dto = dto;
      return this;
    }

    public MiningSyncSchedule build() {
      String day = dto.getDayOfWeek();
      String frequency = dto.getFrequency();
      return new MiningSyncSchedule(dto.getId(), dto.getActivated(),
          day == null || day.isEmpty() ? null : MiningScheduleWeekDay.valueOf(day.toUpperCase()),
          frequency == null || frequency.isEmpty() ? null : MiningScheduleFrequencyType.valueOf(frequency.toUpperCase()),
          dto.getScheduleTimeValue());
    }
  }
}
