/*
 * Maps investigations between entity and dto, handing each insight to the injected insight
 * converter and resolving the owning scope through the scope service. On the way out, the baseline
 * filter group is assembled from two sources. The filter group and trace duration come from the
 * investigation's scope, while the time period, the custom start and end, and the comparison
 * function come from the investigation itself. On the way in, only those last four are read from
 * the baseline filters, because the scope is looked up by id rather than rebuilt. The user in the
 * security context becomes the creator of each newly built investigation.
 */
package com.torneno.processHq.dtoConverters;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.processHq.persistence.entities.InvestigationGoalType;
import com.torneno.processHq.persistence.entities.MiningInvestigation;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.ProcessMiningFilterGroupAnalysisTimePeriodType;
import com.torneno.processHq.persistence.entities.ProcessMiningFilterGroupComparisonFunctionType;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;
import com.torneno.type.cdt.value.ProcessMiningFilterGroupTraceDurationFilter;
import com.torneno.type.cdt.value.ProcessMiningInsightDto;
import com.torneno.type.cdt.value.ProcessMiningInvestigationDto;

import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class ProcessMiningInvestigationDtoConverter {

  private final SecurityContextProvider securityContextProvider;
  private final ProcessMiningInsightDtoConverter insightDtoConverter;
  private final MiningScopeService miningScopeService;

  public ProcessMiningInvestigationDtoConverter(SecurityContextProvider securityContextProvider,
      ProcessMiningInsightDtoConverter insightDtoConverter,
      MiningScopeService miningScopeService) {
    this.securityContextProvider = securityContextProvider;
    this.insightDtoConverter = insightDtoConverter;
    this.miningScopeService = miningScopeService;
  }

  /**
   * Gets the log id by following investigation to scope to process, so each of those links must be
   * non-null. Each insight is converted with the investigation's id passed along, and the list
   * keeps the order of the investigation's insight collection.
   */
  public ProcessMiningInvestigationDto convertInvestigationToDto(MiningInvestigation miningInvestigation) {
    ProcessMiningInvestigationDto investigationDto = new ProcessMiningInvestigationDto();
    investigationDto.setId(miningInvestigation.getId());
    investigationDto.setName(miningInvestigation.getName());
    investigationDto.setGoal(miningInvestigation.getGoal().getEnumValue());
    investigationDto.setNumCases(miningInvestigation.getNumCases());
    investigationDto.setCreatedBy(miningInvestigation.getCreatorUuid());
    investigationDto.setModifiedTs(new Timestamp(miningInvestigation.getModifyTs()));
    investigationDto.setLogId(miningInvestigation.getMiningScope().getMiningProcess().getLogId());

    investigationDto.setBaselineFilters(getProcessMiningFilterGroup(miningInvestigation));

    List<ProcessMiningInsightDto> miningInsights = miningInvestigation.getInsights().stream()
        .map(miningInsight -> insightDtoConverter.convertFromInsight(miningInsight, miningInvestigation.getId()))
        .collect(Collectors.toList());

    investigationDto.setInsights(miningInsights);
    return investigationDto;
  }

  @NotNull
  private static ProcessMiningFilterGroup getProcessMiningFilterGroup(MiningInvestigation miningInvestigation) {
    MiningScope miningScope = miningInvestigation.getMiningScope();
    ProcessMiningFilterGroup baselineFilters = ProcessMiningFilterGroupConverter.convertFilterGroupToDto(miningScope.getMiningFilterGroup());
    ProcessMiningFilterGroupTraceDurationFilter traceDurationFilter = new ProcessMiningFilterGroupTraceDurationFilter();
    // The scope's separate unit, min and max columns are folded back into one nested filter, in
    // the same way as the scope converter does.
    traceDurationFilter.setDurationUnit(miningScope.getTraceDurationUnit().getEnumValue());
    traceDurationFilter.setMinTraceDuration(miningScope.getTraceMinDuration());
    traceDurationFilter.setMaxTraceDuration(miningScope.getTraceMaxDuration());
    baselineFilters.setTraceDurationFilter(traceDurationFilter);

    baselineFilters.setAnalysisTimePeriod(miningInvestigation.getAnalysisTimePeriod().getEnumValue());
    // Timestamps are held as epoch milliseconds, so a stored 1000 becomes a Timestamp one second
    // after the epoch, while null stays null instead of becoming the epoch.
    baselineFilters.setCustomEndTimePeriod(miningInvestigation.getAnalysisEndTs() == null ? null : new Timestamp(miningInvestigation.getAnalysisEndTs()));
    baselineFilters.setCustomStartTimePeriod(miningInvestigation.getAnalysisStartTs() == null ? null : new Timestamp(miningInvestigation.getAnalysisStartTs()));
    baselineFilters.setCompareToFunction(miningInvestigation.getCompareToFunction().getEnumValue());
    return baselineFilters;
  }

  /**
   * Any privilege exception from the scope lookup propagates unchanged. The goal, time period and
   * comparison function are read through toString and fromText, so each must be non-null on the
   * dto.
   */
  public MiningInvestigation convertToInvestigation(ProcessMiningInvestigationDto investigationDto, long scopeId)
      throws InsufficientPrivilegesException {
    MiningInvestigation miningInvestigation = new MiningInvestigation();
    String userUuid = securityContextProvider.get().getUserUuid();
    miningInvestigation.setCreatorUuid(userUuid);
    miningInvestigation.setName(investigationDto.getName());
    miningInvestigation.setGoal(InvestigationGoalType.fromText(investigationDto.getGoal().toString()));
    miningInvestigation.setNumCases(investigationDto.getNumCases());
    ProcessMiningFilterGroup baselineFilters = investigationDto.getBaselineFilters();
    miningInvestigation.setAnalysisTimePeriod(ProcessMiningFilterGroupAnalysisTimePeriodType.fromText(baselineFilters.getAnalysisTimePeriod().toString()));
    // Converts back to epoch milliseconds and keeps null for an absent bound, so a missing bound
    // is stored as null rather than 0.
    miningInvestigation.setAnalysisStartTs(baselineFilters.getCustomStartTimePeriod() == null ? null : baselineFilters.getCustomStartTimePeriod().getTime());
    miningInvestigation.setAnalysisEndTs(baselineFilters.getCustomEndTimePeriod() == null ? null : baselineFilters.getCustomEndTimePeriod().getTime());
    miningInvestigation.setCompareToFunction(ProcessMiningFilterGroupComparisonFunctionType.fromText(baselineFilters.getCompareToFunction().toString()));
    miningInvestigation.setModifyTs(System.currentTimeMillis());

    // The scope comes from the service by the given id, and the dto's log id is not consulted.
    MiningScope miningScope = miningScopeService.get(scopeId);
    miningInvestigation.setMiningScope(miningScope);
    miningInvestigation.setInsights(insightDtoConverter.convertFromDtoList(investigationDto.getInsights()));
    // This step is what links each insight back to the new investigation, since the list converter
    // is never given the investigation.
    miningInvestigation.getInsights().forEach(miningInsight -> miningInsight.setInvestigation(miningInvestigation));
    return miningInvestigation;
  }

}
