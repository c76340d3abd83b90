/*
 * Maps a sequence-count KPI configuration between its entity and DTO forms, plugging into the
 * generic count-configuration converter base. The configuration holds a from activity, a to
 * activity and a direct-follower flag. This class supplies the entity and DTO classes and does the
 * per-field copying.
 */
package com.torneno.processHq.dtoConverters.customKpi;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpiSequenceCountConfiguration;
import com.torneno.type.cdt.value.ProcessMiningSequenceCountKpiDto;

public class SequenceCountKpiConfigurationDtoConverter
    extends CountKpiConfigurationDtoConverter<
        MiningKpiSequenceCountConfiguration, ProcessMiningSequenceCountKpiDto> {

  @Override
  protected Class<MiningKpiSequenceCountConfiguration> entityClass() {
    return MiningKpiSequenceCountConfiguration.class;
  }

  @Override
  protected Class<ProcessMiningSequenceCountKpiDto> dtoClass() {
    return ProcessMiningSequenceCountKpiDto.class;
  }

  @Override
  protected MiningKpiSequenceCountConfiguration convertFromDtoInner(
      ProcessMiningSequenceCountKpiDto countConfigDto) {
    MiningKpiSequenceCountConfiguration countConfigEntity =
        new MiningKpiSequenceCountConfiguration();

    Long id = countConfigDto.getId();
    // Only a positive id is carried over, so a new configuration sent with id 0 or null gets no
    // id.
    if (id != null && id > 0) {
      countConfigEntity.setId(id);
    }

    countConfigEntity.setFromActivity(countConfigDto.getFromActivity());
    countConfigEntity.setToActivity(countConfigDto.getToActivity());
    // The DTO's direct flag becomes the entity's direct-follower flag, and convertFromEntityInner
    // maps it back the other way.
    countConfigEntity.setIsDirectFollower(countConfigDto.isDirect());

    return countConfigEntity;
  }

  @Override
  protected ProcessMiningSequenceCountKpiDto convertFromEntityInner(
      MiningKpiSequenceCountConfiguration countConfigEntity) {
    ProcessMiningSequenceCountKpiDto countConfigDto = new ProcessMiningSequenceCountKpiDto();

    countConfigDto.setId(countConfigEntity.getId());
    countConfigDto.setFromActivity(countConfigEntity.getFromActivity());
    countConfigDto.setToActivity(countConfigEntity.getToActivity());
    countConfigDto.setDirect(countConfigEntity.getIsDirectFollower());

    return countConfigDto;
  }
}
