/*
 * Deletes a process mining insight by id and reports the outcome as a map whose single "success"
 * key is true or false; any exception from the delete is logged and turned into the false map
 * rather than thrown.
 */
package com.torneno.processHq.reactions.explore.investigation;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteInsightReaction implements ReactionFunction {
    private static final String SUCCESS = "success";
    private final MiningInsightService miningInsightService;
    private static final Logger logger = LoggerFactory.getLogger(DeleteInsightReaction.class);
    public DeleteInsightReaction(MiningInsightService miningInsightService) {
        this.miningInsightService = miningInsightService;
    }

    @Override
    public String getKey() {
        return "phq_analysis_deleteInsight";
    }

    @Override
    public Value activate(Value[] args) {
        ParameterCountException.check(args, 2, 2);
        // The id is read as a boxed Integer so that a null argument passes through; the argument
        // count check and both casts run outside the try.
        Integer insightId = (Integer) args[0].getValue();
        String logId = (String) args[1].getValue();

        try {
            // The null check avoids unboxing a null Integer, so a null id reaches the service as a
            // null Long.
            miningInsightService.delete(insightId == null ? null : (long) insightId);
            return Type.MAP.valueOf(ImmutableDictionary.of(SUCCESS, Value.TRUE));
        } catch (Exception e) {
            String message;
            // A runtime exception carrying the not-found-or-insufficient-privileges error code is
            // logged as an access failure on the log; any other exception is logged as a failed
            // delete of that id.
            if (e instanceof AppianRuntimeException appianException
                    && ErrorCode.MINING_PROCESS_NOT_FOUND_INSUFFICIENT_PRIVILEGES.equals(appianException.getErrorCode())) {
                message = String.format("Unable to access mining process with logId %s", logId);
            } else {
                message = String.format("Failed to delete insight with id %s", insightId);
            }
            logger.error(message, e);
            return Type.MAP.valueOf(ImmutableDictionary.of(SUCCESS, Value.FALSE));
        }
    }
}
