/*
 * Converts between the numeric attribute statistic DTO and the MiningKpiFieldAttribute entity by
 * copying the id and the attribute category in each direction. The base class's instanceof checks
 * send only matching objects here, so the inner methods take their argument already typed.
 */
package com.torneno.processHq.dtoConverters.customKpi.statistic;

import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldAttribute;
import com.torneno.type.cdt.value.ProcessMiningNumericAttributeStatisticKpiDto;

public class MiningKpiFieldAttributeStatisticDtoConverter
        extends MiningKpiFieldStatisticDtoConverter<MiningKpiFieldAttribute, ProcessMiningNumericAttributeStatisticKpiDto> {
    @Override
    protected Class<MiningKpiFieldAttribute> fieldEntityClass() {
        return MiningKpiFieldAttribute.class;
    }

    @Override
    protected Class<ProcessMiningNumericAttributeStatisticKpiDto> dtoClass() {
        return ProcessMiningNumericAttributeStatisticKpiDto.class;
    }

    @Override
    protected MiningKpiFieldAttribute convertFromDtoInner(ProcessMiningNumericAttributeStatisticKpiDto statisticConfigDto) {
        MiningKpiFieldAttribute field = new MiningKpiFieldAttribute();
        Long id = statisticConfigDto.getId();
        // Only a positive id is copied, so a DTO id of null, 0 or -1 leaves the new entity's id at
        // its default, while 7 sets 7.
        if (id != null && id > 0L) {
            field.setId(id);
        }
        field.setAttributeCategory(statisticConfigDto.getAttributeCategory());
        return field;
    }

    @Override
    protected ProcessMiningNumericAttributeStatisticKpiDto convertFromEntityInner(MiningKpiFieldAttribute fieldEntity) {
        ProcessMiningNumericAttributeStatisticKpiDto statisticKpiDto = new ProcessMiningNumericAttributeStatisticKpiDto();
        // In this direction the id is copied as it is, null included, with no positive check.
        statisticKpiDto.setId(fieldEntity.getId());
        statisticKpiDto.setAttributeCategory(fieldEntity.getAttributeCategory());
        return statisticKpiDto;
    }
}
