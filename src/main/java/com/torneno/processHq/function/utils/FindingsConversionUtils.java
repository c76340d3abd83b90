/*
 * Turns finding DTOs into MiningInsightFinding entities by giving each DTO to the first converter
 * in the list that accepts it, then orders the results by order index; the order of the converter
 * list decides which converter wins when several accept the same DTO.
 */
package com.torneno.processHq.function.utils;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.processHq.dtoConverters.insightFindings.ProcessMiningInsightFindingDtoConverter;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.type.cdt.value.ProcessMiningInsightFindingDto;

import java.util.Comparator;
import java.util.List;

public class FindingsConversionUtils {

    private final List<ProcessMiningInsightFindingDtoConverter> insightFindingConverters;

    public FindingsConversionUtils(List<ProcessMiningInsightFindingDtoConverter> insightFindingConverters) {
        this.insightFindingConverters = insightFindingConverters;
    }

    public List<MiningInsightFinding> sortAndConvertFindingsDtos(List<ProcessMiningInsightFindingDto> findingDtos) {
        return findingDtos.stream()
            .map(findingDto -> {
                try {
                    return convertFromDto(findingDto);
                } catch (InsufficientPrivilegesException e) {
                    // A stream lambda cannot throw checked exceptions, so a privilege failure
                    // comes out as a RuntimeException with the original as its cause, and the
                    // conversion stops.
                    throw new RuntimeException(e);
                }
            }).sorted(Comparator.comparing(MiningInsightFinding::getOrderIndex))
           .toList();

    }


    /**
     * When no converter accepts the DTO, orElseThrow throws NoSuchElementException.
     */
    MiningInsightFinding convertFromDto(ProcessMiningInsightFindingDto findingDto) throws InsufficientPrivilegesException {
        return insightFindingConverters.stream()
            .filter(converter -> converter.canConvertFromDto(findingDto))
            .findFirst()
            .orElseThrow()
            .convertFromDto(findingDto);
    }
}
