/*
 * Sets or clears the pinned flag on a mining KPI, reading the KPI id and the flag from fixed
 * argument positions and reporting the outcome as a success or failed result instead of throwing.
 */
package com.torneno.processHq.reactions.explore.customKpi;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.utils.MiningProcessResultUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdatePinnedReaction implements ReactionFunction {
    private static final Logger logger = LoggerFactory.getLogger(UpdatePinnedReaction.class);

    /**
     * The KPI id comes first in the argument array and the pinned flag second.
     */
    public static final int PROCESS_MINING_KPI_ID_INDEX = 0;
    public static final int PINNED_INDEX = 1;

    private final MiningKpiService miningKpiService;

    public UpdatePinnedReaction(MiningKpiService miningKpiService){
        this.miningKpiService = miningKpiService;
    }

    @Override
    public String getKey() {
        return "phq_scopeOverview_updatePinnedReaction";
    }

    @Override
    public Value activate(Value[] args) {
        // Both arguments are read outside the try, so a missing or unconvertible argument
        // propagates as an exception rather than becoming a failed result.
        Integer kpiId = args[PROCESS_MINING_KPI_ID_INDEX].intValue();
        boolean pinned = args[PINNED_INDEX].booleanValue();

        try {
            miningKpiService.updatePinning(kpiId.longValue(), pinned);
            // On success the result echoes the KPI id back as an integer value.
            return MiningProcessResultUtils.getSuccessResult(Type.INTEGER.valueOf(kpiId));
        } catch (Exception e){
            String errorMessage = "Failed to update pinned on kpi with id " + kpiId;
            logger.error(errorMessage);
            return MiningProcessResultUtils.getFailedResult(errorMessage);
        }
    }
}
