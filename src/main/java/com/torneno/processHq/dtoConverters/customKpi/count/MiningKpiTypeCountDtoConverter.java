/*
 * Converts the count KPI type between its DTO and a MiningKpiTypeCount entity plus the KPI's field
 * entities. In each direction it sets the type's id and count option, then passes every count
 * setting or field to the injected field converters, and the first converter that accepts an item
 * converts it. The list order therefore decides which converter wins when several accept, and
 * items that no converter accepts are dropped without error.
 */
package com.torneno.processHq.dtoConverters.customKpi.count;

import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiCountOption;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiTypeDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.util.MiningKpiDtoConverterUtil;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.entities.customKpi.count.KpiCountOption;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.type.cdt.value.ProcessMiningCountKpiDto;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MiningKpiTypeCountDtoConverter extends CustomKpiTypeDtoConverter<MiningKpiTypeCount, ProcessMiningCountKpiDto> {
  /**
   * Tried in list order for each item; the constructor stores the list as given.
   */
  private final List<MiningKpiFieldCountDtoConverter> fieldConverters;

  public MiningKpiTypeCountDtoConverter(List<MiningKpiFieldCountDtoConverter> fieldConverters) {
    this.fieldConverters = fieldConverters;
  }

  @Override
  protected Class<ProcessMiningCountKpiDto> dtoClass() {
    return ProcessMiningCountKpiDto.class;
  }

  @Override
  protected Class<MiningKpiTypeCount> typeEntityClass() {
    return MiningKpiTypeCount.class;
  }

  @Override
  public KpiTypeAndFields<MiningKpiTypeCount> convertFromDto(ProcessMiningCustomKpiDto kpiDto) {
    MiningKpiTypeCount kpiTypeEntity = new MiningKpiTypeCount();
    // This cast is unchecked, so the KPI DTO must carry a count type DTO or a ClassCastException
    // is thrown.
    ProcessMiningCountKpiDto kpiTypeDto = (ProcessMiningCountKpiDto) kpiDto.getKpiType();

    Long id = kpiTypeDto.getId();
    MiningKpiDtoConverterUtil.setKpiTypeId(id, kpiTypeEntity);
    // The two enums are matched by constant name, so a name present on only one side throws
    // IllegalArgumentException, and a null option fails with NullPointerException.
    kpiTypeEntity.setKpiCountOption(KpiCountOption.valueOf(kpiTypeDto.getCountOption().name()));

    // Each count config is converted by the first converter that accepts it
    Set<MiningKpiField> fields = new HashSet<>();
    kpiTypeDto.getCountConfigs().forEach(countConfigDto ->
        fieldConverters.stream().filter(converter -> converter.canConvertFromDto(countConfigDto)).findFirst()
            .ifPresent(converter -> fields.add(converter.convertFromDto(countConfigDto)))
    );

    return new KpiTypeAndFields<>(kpiTypeEntity, fields);
  }

  @Override
  public ProcessMiningCountKpiDto convertFromEntity(MiningKpi kpiEntity) {
    ProcessMiningCountKpiDto kpiTypeDto = new ProcessMiningCountKpiDto();
    MiningKpiTypeCount kpiTypeEntity = (MiningKpiTypeCount) kpiEntity.getKpiType();

    kpiTypeDto.setId(kpiTypeEntity.getId());
    kpiTypeDto.setKpiId(kpiTypeEntity.getMiningKpi().getId());

    // Uses the same name matching as the DTO-to-entity direction, applied the other way.
    kpiTypeDto.setCountOption(ProcessMiningCustomKpiCountOption.valueOf(kpiTypeEntity.getKpiCountOption().name()));

    List<Object> countConfigDtos = new ArrayList<>();
    // The output order follows the order in which the KPI returns its fields.
    kpiEntity.getFields().forEach(field ->
        fieldConverters.stream().filter(converter -> converter.canConvertFromEntity(MiningKpiType.class, field)).findFirst()
        .ifPresent(converter -> countConfigDtos.add(converter.convertFromEntity(field)))
    );
    kpiTypeDto.setCountConfigs(countConfigDtos);

    return kpiTypeDto;
  }
}
