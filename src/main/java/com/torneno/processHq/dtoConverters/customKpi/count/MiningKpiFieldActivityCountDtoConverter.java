/*
 * Maps an activity count setting between its DTO and a MiningKpiFieldActivity entity. The count
 * converter base selects this class through the two class hooks and then calls the inner methods
 * with arguments it has already cast.
 */
package com.torneno.processHq.dtoConverters.customKpi.count;

import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldActivity;
import com.torneno.type.cdt.value.ProcessMiningActivityCountKpiDto;

public class MiningKpiFieldActivityCountDtoConverter extends MiningKpiFieldCountDtoConverter<MiningKpiFieldActivity, ProcessMiningActivityCountKpiDto> {
  @Override
  protected Class<MiningKpiFieldActivity> fieldEntityClass() {
    return MiningKpiFieldActivity.class;
  }

  @Override
  protected Class<ProcessMiningActivityCountKpiDto> dtoClass() {
    return ProcessMiningActivityCountKpiDto.class;
  }

  @Override
  protected MiningKpiFieldActivity convertFromDtoInner(ProcessMiningActivityCountKpiDto countConfigDto) {
    MiningKpiFieldActivity field = new MiningKpiFieldActivity();
    Long id = countConfigDto.getId();
    // Only a positive id is copied, so a null, 0 or negative id leaves the entity id unset; for
    // example, id 0 yields a field with no id.
    if (id != null && id > 0L) {
      field.setId(id);
    }
    field.setActivity(countConfigDto.getActivity());
    return field;
  }

  @Override
  protected ProcessMiningActivityCountKpiDto convertFromEntityInner(MiningKpiFieldActivity fieldEntity) {
    ProcessMiningActivityCountKpiDto countConfigDto = new ProcessMiningActivityCountKpiDto();

    countConfigDto.setId(fieldEntity.getId());
    countConfigDto.setActivity(fieldEntity.getActivity());

    return countConfigDto;
  }
}
