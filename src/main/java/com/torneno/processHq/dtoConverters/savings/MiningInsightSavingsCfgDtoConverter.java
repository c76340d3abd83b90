/*
 * Converts the potential savings configuration between its persistence entity and its DTO, copying
 * the id, comparison basis, percentages, timeframe, unit and audit data. Timeframe and unit exist
 * as separate enum types on each side and are matched by constant name. Going to the entity, DTO
 * usernames become user references through UserService; the reverse direction reads usernames
 * straight from the stored audit info.
 */
package com.torneno.processHq.dtoConverters.savings;

import com.torneno.core.expr.portable.cdt.PotentialSavingsTimeUnit;
import com.torneno.processHq.persistence.entities.savings.MiningInsightSavingsCfg;
import com.torneno.processHq.persistence.entities.savings.PotentialSavingsTimeframe;
import com.torneno.processHq.persistence.entities.savings.PotentialSavingsUnit;
import com.torneno.security.audit.AuditInfo;
import com.torneno.security.user.service.UserService;
import com.torneno.type.cdt.value.ProcessMiningPotentialSavingsCfgDto;
import com.torneno.type.refs.UserRef;
import com.google.common.base.Strings;

public class MiningInsightSavingsCfgDtoConverter {
    private final UserService userService;

    public MiningInsightSavingsCfgDtoConverter(UserService userService) {
        this.userService = userService;
    }

    public MiningInsightSavingsCfg convertFromDto(ProcessMiningPotentialSavingsCfgDto savingsDto) {
        MiningInsightSavingsCfg savingsEntity = new MiningInsightSavingsCfg();

        Long savingsId = savingsDto.getId();
        // Only a positive id is copied; otherwise the entity keeps its default id.
        if(savingsId != null && savingsId > 0) savingsEntity.setId(savingsId);
        savingsEntity.setComparisonBasisType(savingsDto.getComparisonBasisType());
        // NaN and infinite values are skipped, leaving the entity's default in place rather than
        // storing a non-finite number.
        if(Double.isFinite(savingsDto.getPotentialPercentage())) {
            savingsEntity.setPotentialPercentage(savingsDto.getPotentialPercentage());
        }
        if(Double.isFinite(savingsDto.getSnapshotSavings())) {
            savingsEntity.setSnapshotSavings(savingsDto.getSnapshotSavings());
        }
        // Mapping by name means each constant must exist in both enums; a name missing on the
        // other side makes valueOf throw IllegalArgumentException.
        savingsEntity.setTimeframe(PotentialSavingsTimeframe.valueOf(savingsDto.getSavingsTimeframe().name()));
        savingsEntity.setUnit(PotentialSavingsUnit.valueOf(savingsDto.getUnit().name()));

        // A fresh AuditInfo is attached, and the DTO's modified fields map to its updated fields.
        AuditInfo auditInfo = new AuditInfo();
        auditInfo.setCreatedTs(savingsDto.getCreatedTs());
        // The user lookup is skipped for null or empty usernames, which leaves createdBy unset
        // instead of calling getUserRef.
        if(!Strings.isNullOrEmpty(savingsDto.getCreatedBy())) {
            UserRef createdByUser = userService.getUserRef(savingsDto.getCreatedBy());
            auditInfo.setCreatedBy(createdByUser);
        }
        auditInfo.setUpdatedTs(savingsDto.getModifiedTs());
        if(!Strings.isNullOrEmpty(savingsDto.getModifiedBy())) {
            UserRef modifiedByUser = userService.getUserRef(savingsDto.getModifiedBy());
            auditInfo.setUpdatedBy(modifiedByUser);
        }
        savingsEntity.setAuditInfo(auditInfo);

        return savingsEntity;
    }

    public ProcessMiningPotentialSavingsCfgDto convertFromEntity(MiningInsightSavingsCfg savingsEntity) {
        ProcessMiningPotentialSavingsCfgDto savingsDto = new ProcessMiningPotentialSavingsCfgDto();

        // The id is read into a primitive long and copied only when positive.
        long savingsId = savingsEntity.getId();
        if(savingsId > 0) savingsDto.setId(savingsId);
        savingsDto.setComparisonBasisType(savingsEntity.getComparisonBasisType());
        if(Double.isFinite(savingsEntity.getPotentialPercentage())) {
            savingsDto.setPotentialPercentage(savingsEntity.getPotentialPercentage());
        }
        if(Double.isFinite(savingsEntity.getSnapshotSavings())) {
            savingsDto.setSnapshotSavings(savingsEntity.getSnapshotSavings());
        }
        savingsDto.setSavingsTimeframe(com.torneno.core.expr.portable.cdt.PotentialSavingsTimeframe.valueOf(savingsEntity.getTimeframe().name()));
        savingsDto.setUnit(PotentialSavingsTimeUnit.valueOf(savingsEntity.getUnit().name()));

        // The entity must carry audit info, since its usernames and timestamps are read without a
        // null check.
        AuditInfo auditInfo = savingsEntity.getAuditInfo();

        savingsDto.setCreatedBy(auditInfo.getCreatedByUsername());
        savingsDto.setCreatedTs(auditInfo.getCreatedTs());
        savingsDto.setModifiedBy(auditInfo.getUpdatedByUsername());
        savingsDto.setModifiedTs(auditInfo.getUpdatedTs());

        return savingsDto;
    }
}
