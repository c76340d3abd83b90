/*
 * Replaces the description of a process mining insight with a comment string, returning TRUE when
 * the service call completes and FALSE, after logging, when it throws.
 */
package com.torneno.processHq.reactions.explore.investigation;

import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.processHq.persistence.service.MiningInsightService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateInsightCommentReaction implements ReactionFunction {
    private final MiningInsightService miningInsightService;
    private final static Logger logger = LoggerFactory.getLogger(UpdateInsightCommentReaction.class);

    public UpdateInsightCommentReaction(MiningInsightService miningInsightService){
        this.miningInsightService = miningInsightService;
    }

    @Override
    public String getKey() {
        return "phq_analysis_updateInsightComment";
    }

    @Override
    public Value activate(Value[] args) {
        ParameterCountException.check(args, 2, 2);
        Integer insightId = (Integer)args[0].getValue();
        // The comment is taken from the value's string form, not from its raw content.
        String comment = args[1].toString();

        // A missing id is treated as a caller error and thrown as an IllegalArgumentException
        // instead of being reported as FALSE.
        if (insightId == null) {
            String msg = "Expected non-null id for the ProcessMiningInsight";
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }

        try {
            // The id is widened to long because the service takes a long key.
            miningInsightService.updateDescription(insightId.longValue(), comment);
            return Value.TRUE;
        } catch (Exception e) {
            logger.error("Unable to update insight with id: " + insightId, e);
            return Value.FALSE;
        }
    }
}
