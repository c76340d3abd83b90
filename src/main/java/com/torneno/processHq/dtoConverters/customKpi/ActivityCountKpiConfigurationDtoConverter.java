/*
 * Handles the activity-count kind of count KPI configuration. It supplies the entity and dto
 * classes that the base class uses for its type checks, and it copies the id and the activity in
 * each direction.
 */
package com.torneno.processHq.dtoConverters.customKpi;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpiActivityCountConfiguration;
import com.torneno.type.cdt.value.ProcessMiningActivityCountKpiDto;

public class ActivityCountKpiConfigurationDtoConverter
    extends
    CountKpiConfigurationDtoConverter<MiningKpiActivityCountConfiguration, ProcessMiningActivityCountKpiDto> {

  @Override
  protected Class<MiningKpiActivityCountConfiguration> entityClass() {
    return MiningKpiActivityCountConfiguration.class;
  }

  @Override
  protected Class<ProcessMiningActivityCountKpiDto> dtoClass() {
    return ProcessMiningActivityCountKpiDto.class;
  }

  @Override
  protected MiningKpiActivityCountConfiguration convertFromDtoInner(
      ProcessMiningActivityCountKpiDto countConfigDto) {
    // Only a positive id is copied, so 0, a negative number or null leaves the new entity's id
    // unset. The base class then attaches the KPI count type.
    MiningKpiActivityCountConfiguration countConfigEntity = new MiningKpiActivityCountConfiguration();

    Long id = countConfigDto.getId();
    if (id != null && id > 0L) {
      countConfigEntity.setId(id);
    }

    countConfigEntity.setActivity(countConfigDto.getActivity());

    return countConfigEntity;
  }

  @Override
  protected ProcessMiningActivityCountKpiDto convertFromEntityInner(
      MiningKpiActivityCountConfiguration countConfigEntity) {
    ProcessMiningActivityCountKpiDto countConfigDto = new ProcessMiningActivityCountKpiDto();

    // In this direction the id is copied unconditionally, null included.
    countConfigDto.setId(countConfigEntity.getId());

    countConfigDto.setActivity(countConfigEntity.getActivity());

    return countConfigDto;
  }

}
