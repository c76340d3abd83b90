/*
 * Checks the stored insights of a mining process against its latest activities and attribute
 * values. validateAndUpdate loads every insight for the message's log id and hands them to
 * InsightWarningsProcessor, which decides which are invalid and updates them. The count it returns
 * is then logged at info.
 */
package com.torneno.processHq.messaging.process;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.processminingclient.error.ProcessMiningClientException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class MiningProcessUpdatedInsightValidator implements MiningProcessUpdatedValidator {
    private final MiningInsightService miningInsightService;
    private final InsightWarningsProcessor insightWarningsProcessor;
    private static final Logger LOG = Logger.getLogger(MiningProcessUpdatedInsightValidator.class);

    public MiningProcessUpdatedInsightValidator(MiningInsightService miningInsightService, InsightWarningsProcessor insightWarningsProcessor) {
        this.miningInsightService = miningInsightService;
        this.insightWarningsProcessor = insightWarningsProcessor;
    }


    @Override
    public void validateAndUpdate(
            Long miningProcessId,
            String logId,
            MiningProcessAttributeAndActivitiesGetter.ActivitiesAndAttributes activitiesAndAttributes,
            Map<String, Set<String>> currentAttributeToValues
    ) throws InsufficientPrivilegesException, ProcessMiningClientException, ObjectNotFoundException {
        LOG.debug(String.format("Beginning to check for invalid insights for mining process with id [%d]", miningProcessId));
        // Insights are looked up by log id, not by mining process id; the process id is used only
        // in the log messages around this call.
        List<MiningInsight> insightsByLogId = miningInsightService.getInsightsByLogId(logId);
        // The activities, attributes and attribute-to-values map are computed once by the calling
        // consumer and shared with every validator, so this method does no querying of its own
        // beyond the insight lookup.
        long updatedInsightCount = insightWarningsProcessor.validateAndUpdate(activitiesAndAttributes, currentAttributeToValues, insightsByLogId);
        LOG.info(String.format("Detected [%d] invalid insights for mining process with id [%d]", updatedInsightCount, miningProcessId));
    }
}
