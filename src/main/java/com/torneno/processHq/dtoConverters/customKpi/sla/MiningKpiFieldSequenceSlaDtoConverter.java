/*
 * Maps an SLA KPI config for an ordered pair of activities between ProcessMiningSequenceSlaKpiDto
 * and a MiningKpiFieldSequence entity. Toward the entity it copies the id and the from and to
 * activities and fixes the direct-follower flag; toward the DTO it copies the id and both
 * activities back. Its class hooks tie it to the SLA KPI type, so MiningKpiTypeSlaDtoConverter can
 * select it.
 */
package com.torneno.processHq.dtoConverters.customKpi.sla;

import com.torneno.processHq.dtoConverters.customKpi.count.MiningKpiFieldCountDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.util.MiningKpiDtoConverterUtil;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldSequence;
import com.torneno.processHq.persistence.entities.customKpi.sla.MiningKpiTypeSla;
import com.torneno.type.cdt.value.ProcessMiningSequenceSlaKpiDto;

public class MiningKpiFieldSequenceSlaDtoConverter extends MiningKpiFieldCountDtoConverter<MiningKpiFieldSequence, ProcessMiningSequenceSlaKpiDto> {

    @Override
    protected Class<MiningKpiFieldSequence> fieldEntityClass() {
        return MiningKpiFieldSequence.class;
    }

    @Override
    protected Class<ProcessMiningSequenceSlaKpiDto> dtoClass() {
        return ProcessMiningSequenceSlaKpiDto.class;
    }

    @Override
    protected MiningKpiFieldSequence convertFromDtoInner(ProcessMiningSequenceSlaKpiDto slaConfigDto) {
        MiningKpiFieldSequence field = new MiningKpiFieldSequence();

        Long id = slaConfigDto.getId();
        MiningKpiDtoConverterUtil.setKpiFieldId(id, field);

        field.setFromActivity(slaConfigDto.getFromActivity());
        field.setToActivity(slaConfigDto.getToActivity());
        // The flag is never read from the DTO, and convertFromEntityInner does not copy it out, so
        // every sequence saved through this converter is a direct follower whatever the caller
        // sent.
        field.setIsDirectFollower(true); //Sequence in SLA KPI needs to be direct follower by default.

        return field;
    }

    @Override
    protected Class<? extends MiningKpiType> getMiningKpiType() {
        return MiningKpiTypeSla.class;
    }

    @Override
    protected ProcessMiningSequenceSlaKpiDto convertFromEntityInner(MiningKpiFieldSequence fieldEntity) {
        ProcessMiningSequenceSlaKpiDto slaConfigDto = new ProcessMiningSequenceSlaKpiDto();

        slaConfigDto.setId(fieldEntity.getId());
        slaConfigDto.setFromActivity(fieldEntity.getFromActivity());
        slaConfigDto.setToActivity(fieldEntity.getToActivity());

        return slaConfigDto;
    }
}
