/*
 * Converts a count KPI type together with its set of configurations, overriding the class hooks
 * and inner conversions of CustomKpiTypeDtoConverter. Each configuration goes to the first
 * injected configuration converter whose instance check accepts it, so list order decides between
 * converters that overlap. A configuration that no converter accepts is left out of the result
 * without an error.
 */
package com.torneno.processHq.dtoConverters.customKpi;

import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiCountOption;
import com.torneno.processHq.persistence.entities.customKpi.KpiCountOption;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiCountConfiguration;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiCountType;
import com.torneno.type.cdt.value.ProcessMiningCountKpiDto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CountKpiDtoConverter
    extends CustomKpiTypeDtoConverter<MiningKpiCountType, ProcessMiningCountKpiDto> {

  private final List<CountKpiConfigurationDtoConverter> configurationConverters;

  public CountKpiDtoConverter(List<CountKpiConfigurationDtoConverter> configurationConverters) {
    this.configurationConverters = configurationConverters;
  }

  @Override
  protected Class<MiningKpiCountType> entityClass() {
    return MiningKpiCountType.class;
  }

  @Override
  protected Class<ProcessMiningCountKpiDto> dtoClass() {
    return ProcessMiningCountKpiDto.class;
  }

  @Override
  protected MiningKpiCountType convertFromDtoInner(ProcessMiningCountKpiDto kpiTypeDto) {
    MiningKpiCountType kpiTypeEntity = new MiningKpiCountType();

    // set id if it is present
    Long id = kpiTypeDto.getId();
    if (id != null && id > 0L) {
      kpiTypeEntity.setId(id);
    }

    // The option crosses between the two enums by constant name, so both must declare the same
    // names or valueOf throws IllegalArgumentException.
    kpiTypeEntity.setKpiCountOption(KpiCountOption.valueOf(kpiTypeDto.getCountOption().name()));

    // Configurations are collected into a HashSet, so entries that the entity's equals treats as
    // equal collapse to one.
    Set<MiningKpiCountConfiguration> countConfigEntities = new HashSet<>();
    kpiTypeDto.getCountConfigs().forEach(countConfigDto -> {
      configurationConverters
          .stream()
          .filter(conv -> conv.canConvertFromDto(countConfigDto))
          .findFirst()
          .ifPresent(conv -> countConfigEntities.add(conv.convertFromDto(countConfigDto, id, kpiTypeEntity)));
    });
    kpiTypeEntity.setKpiCountConfigurationSet(countConfigEntities);

    return kpiTypeEntity;
  }

  @Override
  protected ProcessMiningCountKpiDto convertFromEntityInner(MiningKpiCountType kpiTypeEntity) {
    ProcessMiningCountKpiDto kpiTypeDto = new ProcessMiningCountKpiDto();

    kpiTypeDto.setId(kpiTypeEntity.getId());

    // The entity must be attached to a KPI, which supplies the kpiId.
    kpiTypeDto.setKpiId(kpiTypeEntity.getMiningKpi().getId());

    kpiTypeDto.setCountOption(ProcessMiningCustomKpiCountOption.valueOf(kpiTypeEntity.getKpiCountOption().name()));

    // The order of the dto list follows the iteration order of the entity's set.
    List<Object> countConfigDtos = new ArrayList<>();
    kpiTypeEntity.getKpiCountConfigurationSet().forEach(countConfigEntity -> {
      configurationConverters
          .stream()
          .filter(conv -> conv.canConvertFromEntity(countConfigEntity))
          .findFirst()
          .ifPresent(conv -> countConfigDtos.add(conv.convertFromEntity(countConfigEntity)));
    });
    kpiTypeDto.setCountConfigs(countConfigDtos);

    return kpiTypeDto;
  }

}
