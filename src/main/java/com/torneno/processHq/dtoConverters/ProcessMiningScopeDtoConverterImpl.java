/*
 * Converts between mining scope DTOs and MiningScope entities. Converting from a DTO always builds
 * a new entity, takes the creator from the caller and stamps the modify time with the current
 * time. Converting to a DTO fixes the filter group's comparison function and time period to
 * constant values and replaces the display name of the process's default scope with a shared
 * default name.
 */
package com.torneno.processHq.dtoConverters;

import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupAnalysisTimePeriod;
import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupComparisonFunction;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.service.MiningProcessAnalysisConfigService;
import com.torneno.processHq.utils.text.ScopeResourceStringAccessor;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;
import com.torneno.type.cdt.value.ProcessMiningScopeDto;

import java.sql.Timestamp;

public class ProcessMiningScopeDtoConverterImpl implements ProcessMiningScopeDtoConverter {

    private final MiningProcessService miningProcessService;

    private final MiningProcessAnalysisConfigService miningProcessAnalysisConfigService;

    private final ScopeResourceStringAccessor scopeResourceStringAccessor;

    public ProcessMiningScopeDtoConverterImpl(
        MiningProcessService miningProcessService,
        MiningProcessAnalysisConfigService miningProcessAnalysisConfigService,
        ScopeResourceStringAccessor scopeResourceStringAccessor) {
        this.miningProcessService = miningProcessService;
        this.miningProcessAnalysisConfigService = miningProcessAnalysisConfigService;
        this.scopeResourceStringAccessor = scopeResourceStringAccessor;
    }

    @Override
    public MiningScope convertToScopeFromDto(ProcessMiningScopeDto scopeDto, String userUuid) {
        MiningScope miningScope = new MiningScope();
        ProcessMiningFilterGroup filterGroup = scopeDto.getBaselineFilters();
        miningScope.setMiningFilterGroup(
            ProcessMiningFilterGroupConverter.convertToFilterGroup(filterGroup));
        // Sets the back-reference so the filter group knows its owning scope; this relies on the
        // converted filter group being non-null.
        miningScope.getMiningFilterGroup().setMiningScope(miningScope);
        miningScope.setId(scopeDto.getId());
        String logId = scopeDto.getLogId();
        MiningProcess miningProcess;
        try {
            miningProcess = miningProcessService.getByLogId(logId);
        } catch (InsufficientPrivilegesException e) {
            throw new RuntimeException("Failed to get mining process with logId: " + logId, e);
        }
        miningScope.setMiningProcess(miningProcess);
        // The creator comes from the userUuid argument, not from the DTO's createdBy field.
        miningScope.setCreatorUuid(userUuid);
        miningScope.setModifyTs(System.currentTimeMillis());
        miningScope.setName(scopeDto.getName());
        miningScope.setDescription(scopeDto.getDescription());
        miningScope.setInvalid(scopeDto.isInvalid());
        miningScope.setPinned(scopeDto.isPinned());
        return miningScope;
    }

    @Override
    public ProcessMiningScopeDto convertToDtoFromScope(MiningScope miningScope) {
        ProcessMiningScopeDto scopeDto = new ProcessMiningScopeDto();
        scopeDto.setId(miningScope.getId());
        scopeDto.setLogId(miningScope.getMiningProcess().getLogId());
        scopeDto.setCreatedBy(miningScope.getCreatorUuid());
        scopeDto.setModifiedTs(new Timestamp(miningScope.getModifyTs()));
        scopeDto.setInvalid(miningScope.isInvalid());
        scopeDto.setName(getNameForScope(miningScope));
        scopeDto.setDescription(miningScope.getDescription());
        scopeDto.setPinned(miningScope.isPinned());
        ProcessMiningFilterGroup filterGroup =
            ProcessMiningFilterGroupConverter.convertFilterGroupToDto(miningScope.getMiningFilterGroup());
        // These two values are always overwritten, whatever the stored filter group holds.
        filterGroup.setCompareToFunction(ProcessMiningFilterGroupComparisonFunction.AVERAGE);
        filterGroup.setAnalysisTimePeriod(ProcessMiningFilterGroupAnalysisTimePeriod.ALL_TIME);
        scopeDto.setBaselineFilters(filterGroup);
        return scopeDto;
    }

    /**
     * Get the name of the scope for display purposes. If the scope is the default scope, return the default scope name
     * from the resource string accessor. Otherwise, return the name of the scope.
     * @param miningScope the MiningScope
     * @return the name of the scope
     */
    public String getNameForScope(MiningScope miningScope) {
        // Queries the process's analysis config on every call, so converting many scopes repeats
        // the lookup for each one.
        if (isDefaultScope(miningScope.getId(), miningScope.getMiningProcess().getId())) {
            return scopeResourceStringAccessor.getDefaultScopeName();
        }
        return miningScope.getName();
    }

    private boolean isDefaultScope(Long scopeId, Long miningProcessId) {
        // The scope id must be non-null; it is compared as a primitive long against the id of the
        // configured default scope.
        return scopeId.longValue() == miningProcessAnalysisConfigService.getConfigForProcess(miningProcessId)
            .getDefaultScope()
            .getId();
    }

}
