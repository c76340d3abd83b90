/*
 * Maps KPI entities to and from their DTO form and gives a KPI's name. It can also turn a whole
 * list of entities into one FluentValueList in a single call.
 */
package com.torneno.processHq.dtoConverters.customKpi;

import com.torneno.core.util.FluentValueList;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;

import java.util.List;

public interface CustomKpiDtoConverter {

    MiningKpi convertFromDto(ProcessMiningCustomKpiDto dto);

    ProcessMiningCustomKpiDto convertFromEntity(MiningKpi kpi);

    String getNameForKpi(MiningKpi kpi);

    FluentValueList convertFromEntityList(List<MiningKpi> kpis);
}
