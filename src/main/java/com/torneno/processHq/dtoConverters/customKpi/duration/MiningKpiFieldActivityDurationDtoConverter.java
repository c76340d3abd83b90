/*
 * Maps an activity duration setting between its DTO and a MiningKpiFieldActivity entity, the same
 * entity the count side uses. The duration converter base selects it through the class hooks.
 */
package com.torneno.processHq.dtoConverters.customKpi.duration;

import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldActivity;
import com.torneno.type.cdt.value.ProcessMiningActivityDurationKpiDto;

public class MiningKpiFieldActivityDurationDtoConverter extends MiningKpiFieldDurationDtoConverter<MiningKpiFieldActivity, ProcessMiningActivityDurationKpiDto> {
  @Override
  protected Class<MiningKpiFieldActivity> fieldEntityClass() {
    return MiningKpiFieldActivity.class;
  }

  @Override
  protected Class<ProcessMiningActivityDurationKpiDto> dtoClass() {
    return ProcessMiningActivityDurationKpiDto.class;
  }

  @Override
  protected MiningKpiFieldActivity convertFromDtoInner(ProcessMiningActivityDurationKpiDto durationConfigDto) {
    MiningKpiFieldActivity field = new MiningKpiFieldActivity();
    Long id = durationConfigDto.getId();
    // Copies only a positive id, so null or 0 leaves the entity without one.
    if (id != null && id > 0L) {
      field.setId(id);
    }
    // Only the activity is carried; nothing else on the entity is read or set.
    field.setActivity(durationConfigDto.getActivity());
    return field;
  }

  @Override
  protected ProcessMiningActivityDurationKpiDto convertFromEntityInner(MiningKpiFieldActivity fieldEntity) {
    ProcessMiningActivityDurationKpiDto durationConfigDto = new ProcessMiningActivityDurationKpiDto();

    // The id goes back unchanged, including when it is null.
    durationConfigDto.setId(fieldEntity.getId());
    durationConfigDto.setActivity(fieldEntity.getActivity());

    return durationConfigDto;
  }
}
