/*
 * Converts a duration-type custom KPI between its DTO and a MiningKpiTypeDuration entity, plus at
 * most one attached field. Both directions copy the id, the measure option and the unit option,
 * matching enums by constant name. The duration config is handed to the first injected
 * MiningKpiFieldDurationDtoConverter that accepts it, so the list order given to the constructor
 * sets precedence. Going to entities, an unmatched config yields the type alone; going to a DTO,
 * some converter must accept the first field, even a null one.
 */
package com.torneno.processHq.dtoConverters.customKpi.duration;

import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiMeasureOption;
import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiUnitOption;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiTypeDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.util.MiningKpiDtoConverterUtil;
import com.torneno.processHq.persistence.entities.customKpi.KpiMeasureOption;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.duration.KpiDurationUnitOption;
import com.torneno.processHq.persistence.entities.customKpi.duration.MiningKpiTypeDuration;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningDurationKpiDto;

import java.util.List;
import java.util.Optional;

public class MiningKpiTypeDurationDtoConverter extends CustomKpiTypeDtoConverter<MiningKpiTypeDuration, ProcessMiningDurationKpiDto> {

    private final List<MiningKpiFieldDurationDtoConverter> fieldConverters;

    public MiningKpiTypeDurationDtoConverter(List<MiningKpiFieldDurationDtoConverter> fieldConverters) {
        this.fieldConverters = fieldConverters;
    }

    @Override
    protected Class<ProcessMiningDurationKpiDto> dtoClass() {
        return ProcessMiningDurationKpiDto.class;
    }

    @Override
    protected Class<MiningKpiTypeDuration> typeEntityClass() {
        return MiningKpiTypeDuration.class;
    }

    @Override
    public KpiTypeAndFields<MiningKpiTypeDuration> convertFromDto(ProcessMiningCustomKpiDto kpiDto) {
        MiningKpiTypeDuration kpiTypeEntity = new MiningKpiTypeDuration();

        // The cast assumes the KPI's type payload is a duration DTO; any other kind throws
        // ClassCastException.
        ProcessMiningDurationKpiDto kpiTypeDto = (ProcessMiningDurationKpiDto) kpiDto.getKpiType();
        Long id = kpiTypeDto.getId();
        MiningKpiDtoConverterUtil.setKpiTypeId(id, kpiTypeEntity);

        // Both enums are matched by constant name, so each DTO option needs a same-named entity
        // constant or valueOf throws IllegalArgumentException; a null option throws
        // NullPointerException.
        kpiTypeEntity.setKpiMeasureOption(KpiMeasureOption.valueOf(kpiTypeDto.getMeasureOption().name()));
        kpiTypeEntity.setKpiUnitOption(KpiDurationUnitOption.valueOf(kpiTypeDto.getUnitOption().name()));

        // The config is typed only as Object, so its concrete kind is found by asking each
        // converter's canConvertFromDto.
        Object durationConfig = kpiTypeDto.getDurationConfig();
        Optional<MiningKpiFieldDurationDtoConverter> durationKpiFieldDtoConverter = fieldConverters.stream().
                filter(converter -> converter.canConvertFromDto(durationConfig)).
                findFirst();

        // When no converter accepts the config, the type entity is returned with no field and the
        // config is dropped.
        if (durationKpiFieldDtoConverter.isEmpty()) {
            return new KpiTypeAndFields<>(kpiTypeEntity);
        } else {
            MiningKpiField durationField = durationKpiFieldDtoConverter.get().convertFromDto(durationConfig);
            return new KpiTypeAndFields<>(kpiTypeEntity, durationField);
        }
    }

    @Override
    public ProcessMiningDurationKpiDto convertFromEntity(MiningKpi kpiEntity) {
        ProcessMiningDurationKpiDto kpiTypeDto = new ProcessMiningDurationKpiDto();
        MiningKpiTypeDuration kpiTypeEntity = (MiningKpiTypeDuration) kpiEntity.getKpiType();
        kpiTypeDto.setId(kpiTypeEntity.getId());
        // The KPI id comes from the type's back-reference to its MiningKpi, which must be set.
        kpiTypeDto.setKpiId(kpiTypeEntity.getMiningKpi().getId());
        kpiTypeDto.setMeasureOption(ProcessMiningCustomKpiMeasureOption.valueOf(kpiTypeEntity.getKpiMeasureOption().name()));
        kpiTypeDto.setUnitOption(ProcessMiningCustomKpiUnitOption.valueOf(kpiTypeEntity.getKpiUnitOption().name()));

        // A null or empty field set gives a null field; otherwise the set's first element in
        // iteration order is used and any others are ignored.
        MiningKpiField field = kpiEntity.getFields() == null ? null : kpiEntity.getFields().stream().findFirst().orElse(null);

        // get() throws NoSuchElementException unless some converter accepts this field, so even a
        // null field must be accepted by one of them.
        MiningKpiFieldDurationDtoConverter miningKpiFieldDurationDtoConverter = fieldConverters.stream()
                .filter(converter -> converter.canConvertFromEntity(field))
                .findFirst()
                .get();

        kpiTypeDto.setDurationConfig(miningKpiFieldDurationDtoConverter.convertFromEntity(field));

        return kpiTypeDto;
    }
}
