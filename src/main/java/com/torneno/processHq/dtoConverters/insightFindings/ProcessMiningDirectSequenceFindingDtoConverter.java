/*
 * Converts direct-sequence findings between entity and DTO, where each finding holds a from
 * activity, a to activity and an occurrence count. The payload's from and to activity names map
 * onto the entity's fromActivity and toActivity, and the count is copied unchanged in both
 * directions. Base fields come from the shared converter.
 */
package com.torneno.processHq.dtoConverters.insightFindings;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.processHq.persistence.entities.finding.MiningDirectSequenceFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.type.cdt.value.DirectSequenceFindingDto;
import com.torneno.type.cdt.value.ProcessMiningInsightFindingDto;

public class ProcessMiningDirectSequenceFindingDtoConverter extends ProcessMiningInsightFindingDtoConverter {
    public ProcessMiningDirectSequenceFindingDtoConverter(MiningInsightService miningInsightService) {
        super(miningInsightService);
    }

    @Override
    public Class<?> insightFindingDtoClass() {
        return DirectSequenceFindingDto.class;
    }

    @Override
    public Class<?> insightFindingClass() {
        return MiningDirectSequenceFinding.class;
    }

    @Override
    public MiningDirectSequenceFinding convertFromDto(ProcessMiningInsightFindingDto insightFindingDto) throws InsufficientPrivilegesException {
        MiningDirectSequenceFinding directSeqFinding = new MiningDirectSequenceFinding();
        // Base fields are filled first; a DTO whose insight id is null or not positive yields an
        // entity with no insight attached.
        super.convertBaseFinding(insightFindingDto, directSeqFinding);

        // The cast holds only when canConvertFromDto has matched DirectSequenceFindingDto;
        // otherwise it throws ClassCastException.
        DirectSequenceFindingDto findingDto = (DirectSequenceFindingDto)insightFindingDto.getFinding();
        directSeqFinding.setFromActivity(findingDto.getFromActivityName());
        directSeqFinding.setToActivity(findingDto.getToActivityName());
        directSeqFinding.setNumOccurrences(findingDto.getNumOccurrences());

        return directSeqFinding;
    }

    @Override
    public ProcessMiningInsightFindingDto convertFromInsightFinding(MiningInsightFinding insightFinding) {
        ProcessMiningInsightFindingDto dto = super.convertFromInsightFinding(insightFinding);

        // Direction is kept: getFromActivity feeds fromActivityName and getToActivity feeds
        // toActivityName, mirroring convertFromDto so that a round trip does not swap them.
        MiningDirectSequenceFinding directSeqFinding = (MiningDirectSequenceFinding) insightFinding;

        DirectSequenceFindingDto directSeqFindingDto = new DirectSequenceFindingDto();

        directSeqFindingDto.setFromActivityName(directSeqFinding.getFromActivity());
        directSeqFindingDto.setToActivityName(directSeqFinding.getToActivity());
        directSeqFindingDto.setNumOccurrences(directSeqFinding.getNumOccurrences());

        dto.setFinding(directSeqFindingDto);

        return dto;
    }
}
