/*
 * Exposes process mining lookups for insight generation by forwarding each call unchanged to one
 * of two helpers. Process and activity lookups go to ProcessMiningHelper, and categorical and
 * numeric attribute lookups go to ProcessMiningAttributeHelper. It keeps no state beyond these two
 * helpers, and any exception they throw reaches the caller as is.
 */
package com.torneno.processHq.copilot;

import com.torneno.copilot.generation.CopilotPromptAttributeValues;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;

import java.util.List;
import java.util.Map;

class ProcessInsightsGenerationFacadeImpl implements ProcessInsightsGenerationFacade{

    private final ProcessMiningHelper processMiningHelper;
    private final ProcessMiningAttributeHelper processMiningAttributeHelper;

    ProcessInsightsGenerationFacadeImpl (ProcessMiningHelper processMiningHelper, ProcessMiningAttributeHelper processMiningAttributeHelper) {
        this.processMiningHelper = processMiningHelper;
        this.processMiningAttributeHelper = processMiningAttributeHelper;
    }

    public MiningProcess getMiningProcessByLogId(String logId) throws Exception {
        return processMiningHelper.getMiningProcessByLogId(logId);
    }

    /**
     * The log id and filter group are passed through as given; the helper decides how the
     * activities are sorted.
     */
    public List<String> getSortedActivities(String logId, MiningFilterGroup miningFilterGroup) throws Exception {
        return processMiningHelper.getSortedActivities(logId, miningFilterGroup);
    }

    /**
     * Both flags are handed to the attribute helper untouched, so their meaning is defined there.
     */
    public List<CopilotPromptAttributeValues> getFilteredAndSortedCategoricalAttributes(String logId, MiningFilterGroup miningFilterGroup, boolean isAscendingFrequencyOrder, boolean filterOutEventAttributes) throws Exception {
        return processMiningAttributeHelper.getFilteredAndSortedCategoricalAttributes(logId, miningFilterGroup, isAscendingFrequencyOrder, filterOutEventAttributes);
    }

    public List<Map<String, Object>> getNumericAttributes(String logId,MiningFilterGroup miningFilterGroup) throws Exception {
        return processMiningAttributeHelper.getNumericAttributes(logId, miningFilterGroup);
    }
}
