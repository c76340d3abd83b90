package com.torneno.processHq.copilot;

import com.torneno.copilot.generation.CopilotPromptAttributeValues;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;

import java.util.List;
import java.util.Map;

/**
 * Every method declares a plain Exception, so callers must handle any checked failure from lookup
 * or querying.
 */
public interface ProcessInsightsGenerationFacade {

    MiningProcess getMiningProcessByLogId(final String logId) throws Exception;

    List<String> getSortedActivities(final String logId, final MiningFilterGroup miningFilterGroup)
        throws Exception;

    /**
     * Two flags shape the result. isAscendingFrequencyOrder sorts each attribute's values from
     * least to most frequent instead of most to least, and filterOutEventAttributes keeps only case
     * attributes; both are passed through as given.
     */
    List<CopilotPromptAttributeValues> getFilteredAndSortedCategoricalAttributes(
        final String logId,
        final MiningFilterGroup miningFilterGroup,
        final boolean isAscendingFrequencyOrder,
        final boolean filterOutEventAttributes)
        throws Exception;

    List<Map<String, Object>> getNumericAttributes(
        final String logId,
        final MiningFilterGroup miningFilterGroup)
        throws Exception;
}
