/*
 * Holds the shared half of every finding conversion and the type tests used to choose a subclass.
 * A caller first asks canConvertFromDto or canConvertFromInsight, which compare the payload or
 * entity against the class each subclass names, and then calls the matching convert method.
 * Subclasses run convertBaseFinding or super.convertFromInsightFinding before adding their own
 * payload. The only state is the MiningInsightService used to resolve parent insights.
 */
package com.torneno.processHq.dtoConverters.insightFindings;

import com.torneno.core.expr.portable.string.Strings;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.type.cdt.value.ProcessMiningInsightFindingDto;

import java.math.BigDecimal;

public abstract class ProcessMiningInsightFindingDtoConverter {
    private final MiningInsightService miningInsightService;

    abstract public Class<?> insightFindingDtoClass();

    abstract public Class<?> insightFindingClass();

    public ProcessMiningInsightFindingDtoConverter(MiningInsightService miningInsightService) {
        this.miningInsightService = miningInsightService;
    }

    public boolean canConvertFromDto(ProcessMiningInsightFindingDto insightFindingDto) {
        // isInstance returns false for a null payload, so a DTO without a finding matches no
        // converter.
        return insightFindingDtoClass().isInstance(insightFindingDto.getFinding());
    }

    abstract public MiningInsightFinding convertFromDto(ProcessMiningInsightFindingDto insightFindingDto) throws InsufficientPrivilegesException;

    protected <T extends MiningInsightFinding> void convertBaseFinding(ProcessMiningInsightFindingDto insightFindingDto, T insightFinding) throws InsufficientPrivilegesException {
        Long insightFindingId = insightFindingDto.getId();
        // A null, zero or negative id leaves the entity's id untouched.
        if(insightFindingId != null && insightFindingId > 0) insightFinding.setId(insightFindingId);
        Long insightId = insightFindingDto.getInsightId();
        if(insightId != null && insightId > 0) {
            MiningInsight insight = miningInsightService.get(insightFindingDto.getInsightId());
            insightFinding.setInsight(insight);
        }
        // The order index has no null guard and is narrowed from long to int.
        insightFinding.setOrderIndex(insightFindingDto.getOrderIndex().intValue());

        Long snapshotImpact;
        if(Strings.isNullOrEmpty(insightFindingDto.getSnapshotImpact())) {
            snapshotImpact = 0L;
        } else {
            // BigDecimal accepts decimal text and longValue drops the fraction, so "12.9" is
            // stored as 12 and later sent back as "12".
            snapshotImpact = new BigDecimal(insightFindingDto.getSnapshotImpact()).longValue();
        }
        insightFinding.setSnapshotImpact(snapshotImpact);
        insightFinding.setSnapshotCount(insightFindingDto.getSnapshotCount());

        // Unlike the impact, the metric has no empty fallback and must be numeric text.
        insightFinding.setSnapshotMetric(new BigDecimal(insightFindingDto.getSnapshotMetric()).longValue());
    }

    public boolean canConvertFromInsight(MiningInsightFinding insightFinding) {
        return insightFindingClass().isInstance(insightFinding);
    }

    public ProcessMiningInsightFindingDto convertFromInsightFinding(MiningInsightFinding insightFinding) {
        ProcessMiningInsightFindingDto dto = new ProcessMiningInsightFindingDto();

        dto.setId(insightFinding.getId());
        // Requires the entity to have an insight attached; the order index then comes back widened
        // to long.
        dto.setInsightId(insightFinding.getInsight().getId());
        dto.setOrderIndex((long)insightFinding.getOrderIndex());
        dto.setSnapshotImpact(Long.toString(insightFinding.getSnapshotImpact()));
        dto.setSnapshotCount(insightFinding.getSnapshotCount());
        dto.setSnapshotMetric(Long.toString(insightFinding.getSnapshotMetric()));

        return dto;
    }
}
