/*
 * Maps an SLA KPI config that names one activity between ProcessMiningActivitySlaKpiDto and a
 * MiningKpiFieldActivity entity, copying only the id and the activity in each direction. Its class
 * hooks bind it to that DTO, that field entity and the SLA KPI type, which lets
 * MiningKpiTypeSlaDtoConverter pick it from its list of count field converters.
 */
package com.torneno.processHq.dtoConverters.customKpi.sla;

import com.torneno.processHq.dtoConverters.customKpi.count.MiningKpiFieldCountDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.util.MiningKpiDtoConverterUtil;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldActivity;
import com.torneno.processHq.persistence.entities.customKpi.sla.MiningKpiTypeSla;
import com.torneno.type.cdt.value.ProcessMiningActivitySlaKpiDto;

public class MiningKpiFieldActivitySlaDtoConverter extends MiningKpiFieldCountDtoConverter<MiningKpiFieldActivity, ProcessMiningActivitySlaKpiDto> {

    @Override
    protected Class<MiningKpiFieldActivity> fieldEntityClass() {
        return MiningKpiFieldActivity.class;
    }

    @Override
    protected Class<ProcessMiningActivitySlaKpiDto> dtoClass() {
        return ProcessMiningActivitySlaKpiDto.class;
    }

    @Override
    protected MiningKpiFieldActivity convertFromDtoInner(ProcessMiningActivitySlaKpiDto slaConfigDto) {
        MiningKpiFieldActivity field = new MiningKpiFieldActivity();

        Long id = slaConfigDto.getId();
        // The id is applied through the shared helper instead of a plain setter, as the sequence
        // SLA converter does too.
        MiningKpiDtoConverterUtil.setKpiFieldId(id, field);

        field.setActivity(slaConfigDto.getActivity());

        return field;
    }

    @Override
    protected Class<? extends MiningKpiType> getMiningKpiType() {
        // Names the SLA type rather than a count type, even though the base class is the count
        // field converter.
        return MiningKpiTypeSla.class;
    }

    @Override
    protected ProcessMiningActivitySlaKpiDto convertFromEntityInner(MiningKpiFieldActivity fieldEntity) {
        ProcessMiningActivitySlaKpiDto slaConfigDto = new ProcessMiningActivitySlaKpiDto();

        slaConfigDto.setId(fieldEntity.getId());
        slaConfigDto.setActivity(fieldEntity.getActivity());

        return slaConfigDto;
    }
}
