/*
 * Converts the automation KPI type between its DTO and a MiningKpiTypeAutomation entity. Only ids
 * move: the DTO-to-entity direction returns the type with no fields, and the entity-to-DTO
 * direction copies the type id and the KPI id.
 */
package com.torneno.processHq.dtoConverters.customKpi.duration;

import com.torneno.processHq.dtoConverters.customKpi.CustomKpiTypeDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.util.MiningKpiDtoConverterUtil;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.automation.MiningKpiTypeAutomation;
import com.torneno.type.cdt.value.ProcessMiningAutomationKpiDto;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;

public class MiningKpiTypeAutomationDtoConverter extends CustomKpiTypeDtoConverter<MiningKpiTypeAutomation, ProcessMiningAutomationKpiDto> {
  @Override
  protected Class<ProcessMiningAutomationKpiDto> dtoClass() {
    return ProcessMiningAutomationKpiDto.class;
  }

  @Override
  protected Class<MiningKpiTypeAutomation> typeEntityClass() {
    return MiningKpiTypeAutomation.class;
  }

  @Override
  public KpiTypeAndFields<MiningKpiTypeAutomation> convertFromDto(ProcessMiningCustomKpiDto kpiDto) {
    MiningKpiTypeAutomation kpiTypeEntity = new MiningKpiTypeAutomation();
    // This cast is unchecked, so the KPI DTO must carry an automation type DTO or a
    // ClassCastException follows.
    ProcessMiningAutomationKpiDto kpiTypeDto = (ProcessMiningAutomationKpiDto) kpiDto.getKpiType();

    Long id = kpiTypeDto.getId();
    MiningKpiDtoConverterUtil.setKpiTypeId(id, kpiTypeEntity);

    // Built from the type alone with no field set, because this KPI type has no per-field settings
    // to convert.
    return new KpiTypeAndFields<>(kpiTypeEntity);
  }

  @Override
  public ProcessMiningAutomationKpiDto convertFromEntity(MiningKpi kpiEntity) {
    ProcessMiningAutomationKpiDto kpiTypeDto = new ProcessMiningAutomationKpiDto();
    MiningKpiTypeAutomation kpiTypeEntity = (MiningKpiTypeAutomation) kpiEntity.getKpiType();

    kpiTypeDto.setId(kpiTypeEntity.getId());
    // The KPI id is read through the type's back-reference, which must be set or a
    // NullPointerException is thrown.
    kpiTypeDto.setKpiId(kpiTypeEntity.getMiningKpi().getId());

    return kpiTypeDto;
  }
}
