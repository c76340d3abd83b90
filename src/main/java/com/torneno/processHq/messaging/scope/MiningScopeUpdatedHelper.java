/*
 * Refreshes numCases for a group of investigations that share one scope. The scope's filter group
 * is converted once to trace filters. Then, for each investigation, a case-discovery request is
 * built against the given log id and the returned total is stored on the entity. The whole list is
 * then written through investigationService in a single update. A failed case query leaves that
 * investigation's count as it was, but the investigation is still saved. A failed save is logged
 * and swallowed so the calling consumer can still commit.
 */
package com.torneno.processHq.messaging.scope;

import com.torneno.processHq.dtoConverters.ProcessMiningFilterGroupConverter;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processHq.persistence.entities.MiningInvestigation;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.ProcessMiningFilterGroupAnalysisTimePeriodType;
import com.torneno.processHq.persistence.service.MiningInvestigationService;
import com.torneno.processmining.serviceHandler.MiningRequestServiceHandler;
import com.torneno.processmining.utils.ProcessMiningClientResult;
import com.torneno.processminingclient.request.DiscoverCasesRequest;
import com.torneno.processminingclient.request.filters.tracefilters.TimeRangeFilter;
import com.torneno.processminingclient.request.filters.tracefilters.TraceFilter;
import com.torneno.processminingclient.request.shared.MiningRequest;
import com.torneno.type.cdt.value.ProcessMiningDiscoverCasesResultDto;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public final class MiningScopeUpdatedHelper {
    private MiningScopeUpdatedHelper() { }

    /**
     * Precondition: the list must be non-empty, since the scope is read from its first element,
     * and every entry must belong to that scope. scopeId is used only in log messages.
     */
    public static void processInvestigationsForScope(
            MiningInvestigationService investigationService,
            MiningRequestServiceHandler janusApi,
            Logger logger,
            String pmLogId,
            Long scopeId,
            List<MiningInvestigation> investigations) {
        logger.info("Processing investigations for scope with id=" + scopeId);
        // Convert the scope's filters once, outside the investigation loop
        MiningScope scope = investigations.get(0).getMiningScope();
        MiningFilterGroup scopeFilters = scope.getMiningFilterGroup();
        List<TraceFilter> filters = ProcessMiningFilterGroupConverter.convertFilterGroupToTraceFilterList(scopeFilters);
        // Update all investigations with the latest case counts
        for (MiningInvestigation investigation : investigations) {
            queryAndStageInvestigation(janusApi, logger, pmLogId, investigation, filters);
        }
        // Update investigations in database
        try {
            // Runs even if every case query failed, in which case the entities are saved with
            // their previous counts.
            investigationService.updateInvestigations(investigations);
        } catch (Exception ex) {
            // Log the failure and continue so the offset is still committed.
            logger.error("Failed to commit updated investigations for scopeId=" + scopeId, ex);
        }
    }

    private static void queryAndStageInvestigation(
            MiningRequestServiceHandler janusApi,
            Logger logger,
            String pmLogId,
            MiningInvestigation investigation,
            List<TraceFilter> filters) {
        // Copies the shared scope filters so that a time-range filter added for one investigation
        // does not leak into the next. Example: with two scope filters, a custom-period
        // investigation sends three, and an ALL_TIME one still sends two.
        List<TraceFilter> clonedFilters = new ArrayList<>(filters);
        // The comparison is called on the constant, so a null analysis period counts as not
        // ALL_TIME and gets a time-range filter.
        if (!ProcessMiningFilterGroupAnalysisTimePeriodType.ALL_TIME.equals(investigation.getAnalysisTimePeriod())) {
            clonedFilters.add(
                    new TimeRangeFilter(
                            investigation.getAnalysisStartTs(),
                            investigation.getAnalysisEndTs(),
                            false,
                            false,
                            false));
        }
        MiningRequest miningRequest = new MiningRequest(pmLogId, clonedFilters);
        DiscoverCasesRequest casesRequest = new DiscoverCasesRequest(miningRequest, null, false);
        ProcessMiningClientResult result;
        try {
            // Both a thrown exception and an unsuccessful result return early without touching
            // numCases.
            result = janusApi.getCases(casesRequest);
        } catch (Exception ex) {
            logger.error("Failed to fetch cases for investigation with ID=" + pmLogId, ex);
            return;
        }
        if (!result.isSuccess()) {
            logger.error("Failed to get cases for investigation w/ pmLogId=" + pmLogId);
            return;
        }
        ProcessMiningDiscoverCasesResultDto casesResult = new ProcessMiningDiscoverCasesResultDto(result.getResult());
        logger.debug(String.format("Total Cases for investigation with id=%s is %s", investigation.getId(), casesResult.getTotal()));
        // The total is narrowed to int, so a total above Integer.MAX_VALUE would wrap.
        investigation.setNumCases(casesResult.getTotal().intValue());
    }
}
