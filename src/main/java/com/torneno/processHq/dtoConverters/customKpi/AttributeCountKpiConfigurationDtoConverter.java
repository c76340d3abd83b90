/*
 * Handles the attribute-count kind of count KPI configuration. The class hooks drive the base
 * class's instance checks, and the inner conversions copy the id, the attribute category and the
 * attribute value between entity and dto.
 */
package com.torneno.processHq.dtoConverters.customKpi;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpiAttributeCountConfiguration;
import com.torneno.type.cdt.value.ProcessMiningAttributeCountKpiDto;

public class AttributeCountKpiConfigurationDtoConverter
    extends
    CountKpiConfigurationDtoConverter<MiningKpiAttributeCountConfiguration, ProcessMiningAttributeCountKpiDto> {

  @Override
  protected Class<MiningKpiAttributeCountConfiguration> entityClass() {
    return MiningKpiAttributeCountConfiguration.class;
  }

  @Override
  protected Class<ProcessMiningAttributeCountKpiDto> dtoClass() {
    return ProcessMiningAttributeCountKpiDto.class;
  }

  @Override
  protected MiningKpiAttributeCountConfiguration convertFromDtoInner(
      ProcessMiningAttributeCountKpiDto countConfigDto) {
    MiningKpiAttributeCountConfiguration countConfigEntity = new MiningKpiAttributeCountConfiguration();

    // An id such as 5 is kept, while 0 or -1 is dropped and leaves the id unset. The link to the
    // count type is added afterwards by the base class's convertFromDto.
    Long id = countConfigDto.getId();
    if (id != null && id > 0L) {
      countConfigEntity.setId(id);
    }

    countConfigEntity.setAttributeCategory(countConfigDto.getAttributeCategory());
    countConfigEntity.setAttributeValue(countConfigDto.getAttributeValue());

    return countConfigEntity;
  }

  @Override
  protected ProcessMiningAttributeCountKpiDto convertFromEntityInner(
      MiningKpiAttributeCountConfiguration countConfigEntity) {
    ProcessMiningAttributeCountKpiDto countConfigDto = new ProcessMiningAttributeCountKpiDto();

    // The reverse direction copies the id as stored, without the positivity check, and does not
    // put the count type link on the dto.
    countConfigDto.setId(countConfigEntity.getId());

    countConfigDto.setAttributeCategory(countConfigEntity.getAttributeCategory());
    countConfigDto.setAttributeValue(countConfigEntity.getAttributeValue());

    return countConfigDto;
  }

}
