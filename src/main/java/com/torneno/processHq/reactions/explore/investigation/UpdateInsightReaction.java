/*
 * Updates an existing process mining insight from an incoming value: the value is wrapped as a
 * DTO, given the current time as its modified timestamp, converted to an entity and passed to the
 * service. The result is TRUE on success and FALSE after logging on any failure, so unlike insight
 * creation, errors that occur after the argument checks are not rethrown.
 */
package com.torneno.processHq.reactions.explore.investigation;

import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.processHq.dtoConverters.ProcessMiningInsightDtoConverter;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.type.cdt.value.ProcessMiningInsightDto;

import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateInsightReaction implements ReactionFunction {
    private final MiningInsightService miningInsightService;
    private final ProcessMiningInsightDtoConverter miningInsightDtoConverter;
    private final static Logger logger = LoggerFactory.getLogger(UpdateInsightReaction.class);


    public UpdateInsightReaction(MiningInsightService miningInsightService, ProcessMiningInsightDtoConverter miningInsightDtoConverter) {
        this.miningInsightService = miningInsightService;
        this.miningInsightDtoConverter = miningInsightDtoConverter;
    }

    @Override
    public String getKey() {
        return "phq_analysis_updateInsight";
    }

    @Override
    public Value activate(Value[] args) {
        // Exactly two arguments are required: the insight value and a log id that is used only in
        // the access error message.
        ParameterCountException.check(args, 2, 2);
        Value insightValue = args[0];
        // A null insight is still thrown as an IllegalArgumentException, outside the try that maps
        // failures to FALSE.
        if (Value.isNull(insightValue)) {
            String msg = "Expected non-null ProcessMiningInsightDto";
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }
        String logId = (String) args[1].getValue();

        try {
            ProcessMiningInsightDto insightDto = new ProcessMiningInsightDto(insightValue);
            long currentTimeMillis = System.currentTimeMillis();
            // Only the modified timestamp is refreshed here; the creator field keeps whatever the
            // incoming value supplied.
            insightDto.setModifiedTs(new Timestamp(currentTimeMillis));
            miningInsightService.updateInsight(miningInsightDtoConverter.convertFromDto(insightDto));
            return Value.TRUE;
        } catch (Exception e) {
            String msg;
            // Privilege failures are told apart only to choose a message naming the log; both
            // branches return FALSE.
            if (e instanceof InsufficientPrivilegesException) {
                msg = "Unable to access mining process with logId " + logId;
            } else {
                msg = "Unable to update insight with value: " + insightValue;
            }
            logger.error(msg, e);
            return Value.FALSE;
        }
    }
}
