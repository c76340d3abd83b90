/*
 * Maps categorical attribute findings, which pair an attribute name with a value, between the
 * entity and the DTO. Both directions delegate the shared fields to the base converter and then
 * copy only the name and value, so this converter has no occurrence count to carry.
 */
package com.torneno.processHq.dtoConverters.insightFindings;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.type.cdt.value.CategoricalAttributeFindingDto;
import com.torneno.type.cdt.value.ProcessMiningInsightFindingDto;

public class ProcessMiningCategoricalAttributeFindingDtoConverter extends ProcessMiningInsightFindingDtoConverter {
    public ProcessMiningCategoricalAttributeFindingDtoConverter(MiningInsightService miningInsightService) {
        super(miningInsightService);
    }

    @Override
    public Class<?> insightFindingDtoClass() {
        return CategoricalAttributeFindingDto.class;
    }

    @Override
    public Class<?> insightFindingClass() {
        return MiningCategoricalAttributeFinding.class;
    }

    @Override
    public MiningCategoricalAttributeFinding convertFromDto(ProcessMiningInsightFindingDto insightFindingDto) throws InsufficientPrivilegesException {
        MiningCategoricalAttributeFinding attributeFinding = new MiningCategoricalAttributeFinding();
        // Must run before the payload copy; it sets the id and parent insight only when their DTO
        // ids are positive, leaving them unset otherwise.
        super.convertBaseFinding(insightFindingDto, attributeFinding);

        // Relies on canConvertFromDto having matched CategoricalAttributeFindingDto; an activity
        // or sequence payload would throw ClassCastException here.
        CategoricalAttributeFindingDto findingDto = (CategoricalAttributeFindingDto)insightFindingDto.getFinding();
        attributeFinding.setAttributeName(findingDto.getAttributeName());
        attributeFinding.setAttributeValue(findingDto.getAttributeValue());

        return attributeFinding;
    }

    @Override
    public ProcessMiningInsightFindingDto convertFromInsightFinding(MiningInsightFinding insightFinding) {
        ProcessMiningInsightFindingDto dto = super.convertFromInsightFinding(insightFinding);

        // The superclass has already copied the base fields, including the insight id, which
        // requires the entity to have its insight set.
        MiningCategoricalAttributeFinding attributeFinding = (MiningCategoricalAttributeFinding) insightFinding;

        CategoricalAttributeFindingDto attributeFindingDto = new CategoricalAttributeFindingDto();

        attributeFindingDto.setAttributeName(attributeFinding.getAttributeName());
        attributeFindingDto.setAttributeValue(attributeFinding.getAttributeValue());

        dto.setFinding(attributeFindingDto);

        return dto;
    }
}
