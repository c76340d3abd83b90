/*
 * Removes the current user's subscription to the KPI whose id is the first argument, through the
 * subscriber service. The outcome is returned as a map value that holds one boolean under the
 * success key. Any exception from the service is logged as a warning and becomes success false
 * instead of being thrown, so callers learn only that removal failed.
 */
package com.torneno.processHq.reactions.explore.customKpi;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.processHq.persistence.service.MiningKpiSubscriberService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reaction that unsubscribes the current user from a KPI and returns a map with a boolean
 * "success" entry.
 */
public class RemoveKpiSubscriberReaction implements ReactionFunction {

    private static final Logger LOG = LoggerFactory.getLogger(RemoveKpiSubscriberReaction.class);

    private static final int PROCESS_MINING_KPI_ID_INDEX = 0;
    public static final String SUCCESS_KEY = "success";

    private final MiningKpiSubscriberService miningKpiSubscriberService;

    public RemoveKpiSubscriberReaction(MiningKpiSubscriberService miningKpiSubscriberService) {
        this.miningKpiSubscriberService = miningKpiSubscriberService;
    }

    @Override
    public String getKey() {
        return "phq_viewPage_removeKpiSubscriber";
    }

    @Override
    public Value activate(Value[] args) {

        // The argument count is not checked, so an empty array throws here, outside the try.
        long kpiId = args[PROCESS_MINING_KPI_ID_INDEX].longValue();

        try {
            miningKpiSubscriberService.removeCurrentUserAsSubscriber(kpiId);

            // The true map is built inside the try, so it is returned only when removal completes
            // without throwing.
            return buildReturnMap(true);
        } catch (Exception e) {
            LOG.warn("Failed to remove the current user as a subscriber to kpi with id: {}", kpiId, e);
            return buildReturnMap(false);
        }

    }

    private Value buildReturnMap(boolean success) {
        // The boolean value is built from an int, 1 for true and 0 for false.
        ImmutableDictionary returnMap = ImmutableDictionary.of(SUCCESS_KEY, Type.BOOLEAN.valueOf(success ? 1 : 0));
        return Type.MAP.valueOf(returnMap);
    }
}
