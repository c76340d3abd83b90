/*
 * Handles the process duration KPI, which has no field. A null field entity is matched and turned
 * into an empty ProcessMiningProcessDurationKpiDto, and the DTO side yields nothing.
 */
package com.torneno.processHq.dtoConverters.customKpi.duration;

import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.type.cdt.value.ProcessMiningProcessDurationKpiDto;

public class MiningKpiProcessDurationDtoConverter extends MiningKpiFieldDurationDtoConverter<MiningKpiField, ProcessMiningProcessDurationKpiDto> {
  @Override
  protected Class<MiningKpiField> fieldEntityClass() {
    return MiningKpiField.class; // Any field; canConvertFromEntity narrows this down
  }

  @Override
  public boolean canConvertFromEntity(MiningKpiField fieldEntity) { // Only applies when there is no field
    return fieldEntity == null;
  }

  @Override
  protected Class<ProcessMiningProcessDurationKpiDto> dtoClass() {
    return ProcessMiningProcessDurationKpiDto.class;
  }

  @Override
  public boolean canConvertFromDto(Object durationConfig) {  // Never builds a field from a DTO
    return false;
  }

  @Override
  protected MiningKpiField convertFromDtoInner(ProcessMiningProcessDurationKpiDto durationConfigDto) {
    // Reached only if convertFromDto is called without the canConvertFromDto check, which always
    // fails here.
    return null;
  }

  @Override
  protected ProcessMiningProcessDurationKpiDto convertFromEntityInner(MiningKpiField fieldEntity) {
    // The argument is ignored, and the returned DTO carries no id or other values.
    return new ProcessMiningProcessDurationKpiDto();
  }
}
