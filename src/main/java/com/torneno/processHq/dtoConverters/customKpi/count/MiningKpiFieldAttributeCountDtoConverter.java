/*
 * Maps an attribute count setting, which is a category plus a value, between its DTO and a
 * MiningKpiFieldAttribute entity. The count converter base selects it through the class hooks.
 */
package com.torneno.processHq.dtoConverters.customKpi.count;

import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldAttribute;
import com.torneno.type.cdt.value.ProcessMiningAttributeCountKpiDto;

public class MiningKpiFieldAttributeCountDtoConverter extends MiningKpiFieldCountDtoConverter<MiningKpiFieldAttribute, ProcessMiningAttributeCountKpiDto> {
  @Override
  protected Class<MiningKpiFieldAttribute> fieldEntityClass() {
    return MiningKpiFieldAttribute.class;
  }

  @Override
  protected Class<ProcessMiningAttributeCountKpiDto> dtoClass() {
    return ProcessMiningAttributeCountKpiDto.class;
  }

  @Override
  public MiningKpiFieldAttribute convertFromDtoInner(ProcessMiningAttributeCountKpiDto countConfig) {
    MiningKpiFieldAttribute field = new MiningKpiFieldAttribute();
    Long id = countConfig.getId();
    // Ids of null, zero or below stay off the entity; for example, -1 is ignored while 42 is kept.
    if (id != null && id > 0L) {
      field.setId(id);
    }
    field.setAttributeCategory(countConfig.getAttributeCategory());
    field.setAttributeValue(countConfig.getAttributeValue());
    return field;
  }

  @Override
  protected ProcessMiningAttributeCountKpiDto convertFromEntityInner(MiningKpiFieldAttribute fieldEntity) {
    ProcessMiningAttributeCountKpiDto countConfigDto = new ProcessMiningAttributeCountKpiDto();

    // The id is copied as is, even when null, so a field with no id becomes a DTO with no id.
    countConfigDto.setId(fieldEntity.getId());
    countConfigDto.setAttributeCategory(fieldEntity.getAttributeCategory());
    countConfigDto.setAttributeValue(fieldEntity.getAttributeValue());

    return countConfigDto;
  }
}
