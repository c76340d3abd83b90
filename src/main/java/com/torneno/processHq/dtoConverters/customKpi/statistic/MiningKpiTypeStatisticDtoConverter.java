/*
 * Converts a statistic-type custom KPI between its DTO and entity form, and hands the single
 * statistic field to an injected field converter. The DTO direction builds a
 * MiningKpiTypeStatistic and pairs it with a field only when the field converter accepts the
 * statistic config. The entity direction attaches the KPI's first field as the statistic config,
 * also only when the converter accepts it. Measure options move between the two enums by constant
 * name, so both enums need the same constant names.
 */
package com.torneno.processHq.dtoConverters.customKpi.statistic;

import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiMeasureOption;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiTypeDtoConverter;
import com.torneno.processHq.persistence.entities.customKpi.KpiMeasureOption;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.processHq.persistence.entities.customKpi.statistic.MiningKpiTypeStatistic;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningStatisticKpiDto;

public class MiningKpiTypeStatisticDtoConverter
        extends CustomKpiTypeDtoConverter<MiningKpiTypeStatistic, ProcessMiningStatisticKpiDto> {
    /**
     * Raw type: the injected converter's DTO and entity classes decide which statistic configs are
     * recognised.
     */
    private final MiningKpiFieldStatisticDtoConverter fieldConverter;

    public MiningKpiTypeStatisticDtoConverter(MiningKpiFieldStatisticDtoConverter fieldConverter) {
        this.fieldConverter = fieldConverter;
    }

    @Override
    protected Class<ProcessMiningStatisticKpiDto> dtoClass() {
        return ProcessMiningStatisticKpiDto.class;
    }

    @Override
    protected Class<MiningKpiTypeStatistic> typeEntityClass() {
        return MiningKpiTypeStatistic.class;
    }

    @Override
    public KpiTypeAndFields<MiningKpiTypeStatistic> convertFromDto(ProcessMiningCustomKpiDto kpiDto) {
        MiningKpiTypeStatistic kpiTypeEntity = new MiningKpiTypeStatistic();
        // Assumes the KPI's type DTO is a statistic DTO; any other kind throws ClassCastException.
        ProcessMiningStatisticKpiDto kpiTypeDto = (ProcessMiningStatisticKpiDto) kpiDto.getKpiType();
        Long id = kpiTypeDto.getId();
        if (id != null && id > 0L) {
            kpiTypeEntity.setId(id);
        }
        // valueOf by name throws IllegalArgumentException for a name the entity enum lacks, and a
        // null measure option throws NullPointerException.
        kpiTypeEntity.setKpiMeasureOption(KpiMeasureOption.valueOf(kpiTypeDto.getMeasureOption().name()));
        kpiTypeEntity.setKpiUnit(kpiTypeDto.getUnit());

        Object statisticConfig = kpiTypeDto.getStatisticConfig();
        // A config of another class, or null, gives a type with no fields rather than an error.
        if (fieldConverter.canConvertFromDto(statisticConfig)) {
            MiningKpiField statisticField = fieldConverter.convertFromDto(statisticConfig);
            return new KpiTypeAndFields<>(kpiTypeEntity, statisticField);
        } else {
            return new KpiTypeAndFields<>(kpiTypeEntity);
        }


    }

    @Override
    public ProcessMiningStatisticKpiDto convertFromEntity(MiningKpi kpiEntity) {
        ProcessMiningStatisticKpiDto kpiTypeDto = new ProcessMiningStatisticKpiDto();
        MiningKpiTypeStatistic kpiTypeEntity = (MiningKpiTypeStatistic) kpiEntity.getKpiType();
        kpiTypeDto.setId(kpiTypeEntity.getId());
        // Needs the type entity linked back to its MiningKpi, or this throws NullPointerException.
        kpiTypeDto.setKpiId(kpiTypeEntity.getMiningKpi().getId());
        kpiTypeDto.setMeasureOption(ProcessMiningCustomKpiMeasureOption.valueOf(kpiTypeEntity.getKpiMeasureOption()
                .name()));
        kpiTypeDto.setUnit(kpiTypeEntity.getKpiUnit());

        // A null fields collection is treated like an empty one. Only the first field in iteration
        // order is used, and any further fields are ignored.
        MiningKpiField field = kpiEntity.getFields() == null ?
                null :
                kpiEntity.getFields()
                        .stream()
                        .findFirst()
                        .orElse(null);
        // A null field fails isInstance, so the statistic config stays unset.
        if (fieldConverter.canConvertFromEntity(field)) {
            kpiTypeDto.setStatisticConfig(fieldConverter.convertFromEntity(field));
        }

        return kpiTypeDto;
    }
}
