/*
 * Maps a mining scope between its persisted entity and the transfer object used by the expression
 * layer. Building the entity needs the injected process service to resolve the log id into a
 * process, and stamps it with the given user and the current time. The reverse direction is static
 * and reads only the entity. The trace duration filter is stored on the entity as separate unit,
 * min and max fields but sits nested inside the baseline filter group on the dto, so each
 * direction either splits it apart or rebuilds it.
 */
package com.torneno.processHq.dtoConverters;

import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupAnalysisTimePeriod;
import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupComparisonFunction;
import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupDurationUnit;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.ProcessMiningFilterGroupDurationUnitType;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;
import com.torneno.type.cdt.value.ProcessMiningFilterGroupTraceDurationFilter;
import com.torneno.type.cdt.value.ProcessMiningScopeDto;

import java.sql.Timestamp;

public class ProcessMiningScopeDtoConverter {


  private final MiningProcessService miningProcessService;

  public ProcessMiningScopeDtoConverter(MiningProcessService miningProcessService) {
    this.miningProcessService = miningProcessService;
  }

  /**
   * Builds a fresh entity and copies the dto's id as is, so a null id stays null. Baseline filters
   * and their trace duration filter must be present, since both are dereferenced without checks.
   */
  public MiningScope convertToScopeFromDto(ProcessMiningScopeDto scopeDto, String userUuid) {
    MiningScope miningScope = new MiningScope();

    ProcessMiningFilterGroup filterGroup = scopeDto.getBaselineFilters();
    miningScope.setMiningFilterGroup(ProcessMiningFilterGroupConverter.convertToFilterGroup(filterGroup));
    miningScope.setId(scopeDto.getId());

    ProcessMiningFilterGroupTraceDurationFilter traceDurationFilter = filterGroup.getTraceDurationFilter();
    ProcessMiningFilterGroupDurationUnit durationUnit = traceDurationFilter.getDurationUnit();
    // A missing unit falls back to hours by passing that enum constant's own text to fromText, so
    // a dto without a unit is stored the same as one that chose hours.
    ProcessMiningFilterGroupDurationUnitType durationUnitType = ProcessMiningFilterGroupDurationUnitType.fromText(
        durationUnit == null ? ProcessMiningFilterGroupDurationUnitType.HOURS.getText() : durationUnit.toString());
    miningScope.setTraceDurationUnit(durationUnitType);
    miningScope.setTraceMinDuration(traceDurationFilter.getMinTraceDuration());
    miningScope.setTraceMaxDuration(traceDurationFilter.getMaxTraceDuration());

    String logId = scopeDto.getLogId();
    try {
      // The checked privilege exception is rethrown unchecked with the log id in the message, so
      // callers need no throws clause but still get the cause.
      miningScope.setMiningProcess(miningProcessService.getByLogId(logId));
    } catch (InsufficientPrivilegesException e) {
      throw new RuntimeException("Failed to get mining process with logId: " + logId, e);
    }

    miningScope.setName(scopeDto.getName());
    miningScope.setCreatorUuid(userUuid);
    // The modification time is always the moment of conversion in epoch milliseconds, never a
    // value taken from the dto.
    miningScope.setModifyTs(System.currentTimeMillis());
    return miningScope;
  }

  /**
   * The entity must have a mining process and a trace duration unit, because both are dereferenced
   * directly.
   */
  public static ProcessMiningScopeDto convertToDtoFromScope(MiningScope miningScope) {
    ProcessMiningScopeDto scopeDto = new ProcessMiningScopeDto();
    scopeDto.setId(miningScope.getId());
    scopeDto.setName(miningScope.getName());
    scopeDto.setLogId(miningScope.getMiningProcess().getLogId());
    scopeDto.setCreatedBy(miningScope.getCreatorUuid());
    scopeDto.setModifiedTs(new Timestamp(miningScope.getModifyTs()));

    ProcessMiningFilterGroup filterGroup = ProcessMiningFilterGroupConverter.convertFilterGroupToDto(miningScope.getMiningFilterGroup());
    ProcessMiningFilterGroupTraceDurationFilter traceDurationFilter = new ProcessMiningFilterGroupTraceDurationFilter();
    traceDurationFilter.setDurationUnit(miningScope.getTraceDurationUnit().getEnumValue());
    traceDurationFilter.setMinTraceDuration(miningScope.getTraceMinDuration());
    traceDurationFilter.setMaxTraceDuration(miningScope.getTraceMaxDuration());
    filterGroup.setTraceDurationFilter(traceDurationFilter);

    // Scopes store no comparison function or time period, so the dto always reports average and
    // all time whatever the entity holds.
    filterGroup.setCompareToFunction(ProcessMiningFilterGroupComparisonFunction.AVERAGE);
    filterGroup.setAnalysisTimePeriod(ProcessMiningFilterGroupAnalysisTimePeriod.ALL_TIME);

    scopeDto.setBaselineFilters(filterGroup);
    return scopeDto;
  }
}
