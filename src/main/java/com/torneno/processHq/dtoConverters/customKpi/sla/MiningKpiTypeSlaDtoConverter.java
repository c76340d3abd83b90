/*
 * Converts an SLA custom KPI between ProcessMiningSlaKpiDto and MiningKpiTypeSla plus an optional
 * config field. Toward the entity it records the unit, stores the duration in milliseconds and
 * copies the violation flag; toward the DTO it converts milliseconds back into the stored unit.
 * The config field is delegated to the first injected MiningKpiFieldCountDtoConverter that accepts
 * it, such as the activity and sequence SLA converters. In both directions a missing or unmatched
 * config is tolerated: the type is returned without a field, or the DTO without a config.
 */
package com.torneno.processHq.dtoConverters.customKpi.sla;

import com.torneno.core.expr.portable.cdt.ProcessMiningDurationUnitOption;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiTypeDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.count.MiningKpiFieldCountDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.util.MiningKpiDtoConverterUtil;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.processHq.persistence.entities.customKpi.sla.KpiSlaDurationUnitOption;
import com.torneno.processHq.persistence.entities.customKpi.sla.MiningKpiTypeSla;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningSlaKpiDto;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public class MiningKpiTypeSlaDtoConverter extends CustomKpiTypeDtoConverter<MiningKpiTypeSla, ProcessMiningSlaKpiDto> {

    /**
     * Tried in list order; when several accept the same config or field, the earliest one decides.
     */
    private final List<MiningKpiFieldCountDtoConverter> fieldConverters;

    public MiningKpiTypeSlaDtoConverter(List<MiningKpiFieldCountDtoConverter> fieldConverters) {
        this.fieldConverters = fieldConverters;
    }

    @Override
    protected Class<ProcessMiningSlaKpiDto> dtoClass() {
        return ProcessMiningSlaKpiDto.class;
    }

    @Override
    public KpiTypeAndFields<MiningKpiTypeSla> convertFromDto(ProcessMiningCustomKpiDto kpiDto) {
        MiningKpiTypeSla kpiTypeEntity = new MiningKpiTypeSla();

        ProcessMiningSlaKpiDto kpiTypeDto = (ProcessMiningSlaKpiDto) kpiDto.getKpiType();
        Long id = kpiTypeDto.getId();
        MiningKpiDtoConverterUtil.setKpiTypeId(id, kpiTypeEntity);

        // The unit is resolved from the DTO enum's constant name through fromText, while the
        // reverse direction uses valueOf.
        kpiTypeEntity.setDurationUnitOption(KpiSlaDurationUnitOption.fromText(kpiTypeDto.getDurationUnits().name()));
        // The duration is kept in milliseconds: the DTO unit selects a converter from
        // PROCESS_MINING_DURATION_UNIT_MAP, and a unit with no entry makes get return null and
        // throws NullPointerException.
        double convertedEntityDuration = MiningKpiDtoConverterUtil.PROCESS_MINING_DURATION_UNIT_MAP.get(kpiTypeDto.getDurationUnits()).toMilliseconds(kpiTypeDto.getDuration());
        kpiTypeEntity.setDuration(convertedEntityDuration);
        kpiTypeEntity.setViolation(kpiTypeDto.isIsViolation());

        Object slaConfig = kpiTypeDto.getSlaConfig();
        // A null config returns the type alone without consulting the converters.
        if (slaConfig != null) {
            Optional<MiningKpiFieldCountDtoConverter> slaKpiFieldDtoConverter = fieldConverters.stream()
                    .filter(converter -> converter.canConvertFromDto(slaConfig))
                    .findFirst();

            // An unrecognised config is dropped rather than rejected.
            if (slaKpiFieldDtoConverter.isEmpty()) {
                return new KpiTypeAndFields<>(kpiTypeEntity);
            } else {
                MiningKpiField slaField = slaKpiFieldDtoConverter.get().convertFromDto(slaConfig);
                return new KpiTypeAndFields<>(kpiTypeEntity, slaField);
            }
        } else {
            return new KpiTypeAndFields<>(kpiTypeEntity);
        }
    }

    @Override
    public ProcessMiningSlaKpiDto convertFromEntity(MiningKpi kpiEntity) {
        ProcessMiningSlaKpiDto kpiTypeDto = new ProcessMiningSlaKpiDto();
        MiningKpiTypeSla kpiTypeEntity = (MiningKpiTypeSla) kpiEntity.getKpiType();
        kpiTypeDto.setId(kpiTypeEntity.getId());
        kpiTypeDto.setKpiId(kpiTypeEntity.getMiningKpi().getId());
        kpiTypeDto.setIsViolation(kpiTypeEntity.isViolation());

        // Reverses the save-time conversion, using KPI_DURATION_UNIT_MAP keyed by the entity's
        // unit, so the DTO shows the duration in the unit it was saved with.
        double convertedDtoDuration = MiningKpiDtoConverterUtil.KPI_DURATION_UNIT_MAP.get(kpiTypeEntity.getDurationUnitOption()).fromMillisToDuration(kpiTypeEntity.getDuration());
        kpiTypeDto.setDuration(convertedDtoDuration);
        kpiTypeDto.setDurationUnits(ProcessMiningDurationUnitOption.valueOf(kpiTypeEntity.getDurationUnitOption().name()));

        Set<MiningKpiField> kpiFields = kpiEntity.getFields();
        if (kpiFields != null) {
            // An empty set gives a null field, which is still offered to the converters together
            // with the type's class.
            MiningKpiField field = kpiFields.stream().findFirst().orElse(null);
            Optional<MiningKpiFieldCountDtoConverter> miningKpiFieldSlaDtoConverter = fieldConverters.stream()
                    .filter(converter -> converter.canConvertFromEntity(kpiTypeEntity.getClass(), field))
                    .findFirst();

            // Unlike the duration converter, no match just leaves slaConfig unset instead of
            // throwing.
            if (miningKpiFieldSlaDtoConverter.isPresent()) {
                kpiTypeDto.setSlaConfig(miningKpiFieldSlaDtoConverter.get().convertFromEntity(field));
            }
        }
        return kpiTypeDto;
    }

    @Override
    protected Class<MiningKpiTypeSla> typeEntityClass() {
        return MiningKpiTypeSla.class;
    }
}
