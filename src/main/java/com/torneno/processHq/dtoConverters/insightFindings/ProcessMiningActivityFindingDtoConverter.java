/*
 * Converts activity findings between the persistence entity and the DTO in both directions, adding
 * the activity name and occurrence count on top of the shared fields handled by the base
 * converter. The two class methods let the base class's canConvert checks pick this converter
 * before either conversion runs.
 */
package com.torneno.processHq.dtoConverters.insightFindings;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.type.cdt.value.ActivityFindingDto;
import com.torneno.type.cdt.value.ProcessMiningInsightFindingDto;

public class ProcessMiningActivityFindingDtoConverter extends ProcessMiningInsightFindingDtoConverter {
    public ProcessMiningActivityFindingDtoConverter(MiningInsightService miningInsightService) {
        super(miningInsightService);
    }

    @Override
    public Class<?> insightFindingDtoClass() {
        return ActivityFindingDto.class;
    }

    @Override
    public Class<?> insightFindingClass() {
        return MiningActivityFinding.class;
    }


    @Override
    public MiningActivityFinding convertFromDto(ProcessMiningInsightFindingDto insightFindingDto) throws InsufficientPrivilegesException {
        MiningActivityFinding activityFinding = new MiningActivityFinding();
        // Shared fields go first; this may load the parent insight through the service, and it is
        // where the declared privilege exception can arise.
        super.convertBaseFinding(insightFindingDto, activityFinding);

        // The cast assumes canConvertFromDto has already confirmed the payload type; any other
        // payload fails here with a ClassCastException.
        ActivityFindingDto findingDto = (ActivityFindingDto)insightFindingDto.getFinding();
        activityFinding.setActivity(findingDto.getActivityName());
        activityFinding.setNumOccurrences(findingDto.getNumOccurrences());

        return activityFinding;
    }

    @Override
    public ProcessMiningInsightFindingDto convertFromInsightFinding(MiningInsightFinding insightFinding) {
        ProcessMiningInsightFindingDto dto = super.convertFromInsightFinding(insightFinding);

        // Valid only for entities accepted by canConvertFromInsight; the base DTO is built first,
        // so the payload is added to a DTO already carrying the id, insight id and snapshot
        // values.
        MiningActivityFinding activityFinding = (MiningActivityFinding) insightFinding;

        ActivityFindingDto activityFindingDto = new ActivityFindingDto();
        activityFindingDto.setActivityName(activityFinding.getActivity());
        activityFindingDto.setNumOccurrences(activityFinding.getNumOccurrences());

        dto.setFinding(activityFindingDto);

        return dto;
    }
}
