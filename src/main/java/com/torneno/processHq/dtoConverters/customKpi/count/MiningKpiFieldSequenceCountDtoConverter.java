/*
 * Maps a sequence count setting between its DTO and a MiningKpiFieldSequence entity: a from
 * activity, a to activity, and whether the step must be direct. The count converter base selects
 * it through its class hooks.
 */
package com.torneno.processHq.dtoConverters.customKpi.count;

import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldSequence;
import com.torneno.type.cdt.value.ProcessMiningSequenceCountKpiDto;

public class MiningKpiFieldSequenceCountDtoConverter extends MiningKpiFieldCountDtoConverter<MiningKpiFieldSequence, ProcessMiningSequenceCountKpiDto> {
  @Override
  protected Class<MiningKpiFieldSequence> fieldEntityClass() {
    return MiningKpiFieldSequence.class;
  }

  @Override
  protected Class<ProcessMiningSequenceCountKpiDto> dtoClass() {
    return ProcessMiningSequenceCountKpiDto.class;
  }

  @Override
  protected MiningKpiFieldSequence convertFromDtoInner(ProcessMiningSequenceCountKpiDto countConfigDto) {
    MiningKpiFieldSequence field = new MiningKpiFieldSequence();
    Long id = countConfigDto.getId();
    // A positive id marks an existing field and is copied; null or 0 leaves the id unset.
    if (id != null && id > 0L) {
      field.setId(id);
    }
    field.setFromActivity(countConfigDto.getFromActivity());
    field.setToActivity(countConfigDto.getToActivity());
    // The DTO's direct flag maps to the entity's direct-follower flag, and the reverse mapping
    // appears below.
    field.setIsDirectFollower(countConfigDto.isDirect());
    return field;
  }

  @Override
  protected ProcessMiningSequenceCountKpiDto convertFromEntityInner(MiningKpiFieldSequence fieldEntity) {
    ProcessMiningSequenceCountKpiDto countConfigDto = new ProcessMiningSequenceCountKpiDto();

    countConfigDto.setId(fieldEntity.getId());
    countConfigDto.setFromActivity(fieldEntity.getFromActivity());
    countConfigDto.setToActivity(fieldEntity.getToActivity());
    countConfigDto.setDirect(fieldEntity.getIsDirectFollower());

    return countConfigDto;
  }
}
