/*
 * Deletes the KPI whose id is the single argument by passing it to the insight manager as a long,
 * then wraps the outcome in a result from the shared mining result helpers. A privileges failure
 * gives a failed result with a fixed message that leaves out the id. Any other exception gives a
 * failed result that names the id. On success the same id is echoed back as an integer value.
 */
package com.torneno.processHq.reactions.explore.customKpi;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.processHq.miningKpiInsight.MiningKpiInsightManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.torneno.core.expr.exceptions.ParameterCountException.check;
import static com.torneno.core.expr.portable.Type.INTEGER;
import static com.torneno.processHq.utils.MiningProcessResultUtils.getFailedResult;
import static com.torneno.processHq.utils.MiningProcessResultUtils.getSuccessResult;

/**
 * Reaction that deletes a KPI through the insight manager and returns the deleted id in a success
 * result.
 */
public class DeleteKpiReaction implements ReactionFunction {
    public static final int PROCESS_MINING_KPI_ID_INDEX = 0;

    private static final Logger logger = LoggerFactory.getLogger(DeleteKpiReaction.class);

    private final MiningKpiInsightManager miningKpiInsightManager;

    public DeleteKpiReaction(MiningKpiInsightManager miningKpiInsightManager) {
        this.miningKpiInsightManager = miningKpiInsightManager;
    }

    @Override
    public String getKey() {
        return "phq_scopeOverview_deleteKpi";
    }

    @Override
    public Value activate(final Value[] args) {
        // Exactly one argument is allowed: the check is given one as both the minimum and the
        // maximum count, before the id is read.
        check(args, 1, 1);
        // A non-Integer argument fails the cast outside the try and throws. A null id is passed to
        // deleteKpi as null.
        final Integer kpiId = (Integer) args[PROCESS_MINING_KPI_ID_INDEX].getValue();
        try {
            miningKpiInsightManager.deleteKpi(kpiId == null ? null : kpiId.longValue());
            // The id is echoed only after deleteKpi returns, so a delete that throws never reports
            // success.
            return getSuccessResult(INTEGER.valueOf(kpiId));
        } catch (InsufficientPrivilegesException e) {
            final String msg = "Unable to access mining process";
            logger.error(msg, e);
            // Privilege failures are logged and returned with a message that does not include the
            // id.
            return getFailedResult(msg);
        } catch (Exception e) {
            final String errorMessage = "Failed to delete kpi with id " + kpiId;
            logger.error(errorMessage, e);
            return getFailedResult(errorMessage);
        }
    }
}
