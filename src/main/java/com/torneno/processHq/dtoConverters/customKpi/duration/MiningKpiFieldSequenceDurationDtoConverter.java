/*
 * Maps a sequence duration setting between its DTO and a MiningKpiFieldSequence entity: a from
 * activity, a to activity and a direct flag. The duration converter base selects it through the
 * class hooks.
 */
package com.torneno.processHq.dtoConverters.customKpi.duration;

import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldSequence;
import com.torneno.type.cdt.value.ProcessMiningSequenceDurationKpiDto;

public class MiningKpiFieldSequenceDurationDtoConverter extends MiningKpiFieldDurationDtoConverter<MiningKpiFieldSequence, ProcessMiningSequenceDurationKpiDto> {
  @Override
  protected Class<MiningKpiFieldSequence> fieldEntityClass() {
    return MiningKpiFieldSequence.class;
  }

  @Override
  protected Class<ProcessMiningSequenceDurationKpiDto> dtoClass() {
    return ProcessMiningSequenceDurationKpiDto.class;
  }

  @Override
  protected MiningKpiFieldSequence convertFromDtoInner(ProcessMiningSequenceDurationKpiDto durationConfigDto) {
    MiningKpiFieldSequence field = new MiningKpiFieldSequence();
    Long id = durationConfigDto.getId();
    // Only positive ids are kept; for example, an id of 0 from the DTO produces an entity with no
    // id.
    if (id != null && id > 0L) {
      field.setId(id);
    }
    field.setFromActivity(durationConfigDto.getFromActivity());
    field.setToActivity(durationConfigDto.getToActivity());
    // isDirect on the DTO becomes the entity's direct-follower flag; the reverse mapping is below.
    field.setIsDirectFollower(durationConfigDto.isDirect());
    return field;
  }

  @Override
  protected ProcessMiningSequenceDurationKpiDto convertFromEntityInner(MiningKpiFieldSequence fieldEntity) {
    ProcessMiningSequenceDurationKpiDto durationConfigDto = new ProcessMiningSequenceDurationKpiDto();

    // Copies the id even when it is null.
    durationConfigDto.setId(fieldEntity.getId());
    durationConfigDto.setFromActivity(fieldEntity.getFromActivity());
    durationConfigDto.setToActivity(fieldEntity.getToActivity());
    durationConfigDto.setDirect(fieldEntity.getIsDirectFollower());

    return durationConfigDto;
  }
}
