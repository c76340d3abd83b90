/*
 * Creates a process mining insight from a reaction. The incoming value is wrapped as an insight
 * DTO, stamped with the current user as creator and the current time as its modified timestamp,
 * converted to an entity and stored. The stored insight is then read back by its new id so the
 * response can report the ids of its savings config and collab group along with the creator.
 * Failures are logged and rethrown as runtime exceptions rather than returned as values.
 */
package com.torneno.processHq.reactions.explore.investigation;

import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.processHq.dtoConverters.ProcessMiningInsightDtoConverter;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.type.cdt.value.ProcessMiningInsightDto;

import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateInsightReaction implements ReactionFunction {
    private final MiningInsightService miningInsightService;
    private final SecurityContextProvider securityContextProvider;
    private final ProcessMiningInsightDtoConverter miningInsightDtoConverter;
    private static final Logger logger = LoggerFactory.getLogger(CreateInsightReaction.class);

    public CreateInsightReaction(
            MiningInsightService miningInsightService,
            SecurityContextProvider securityContextProvider,
            ProcessMiningInsightDtoConverter miningInsightDtoConverter
    ) {
        this.miningInsightService = miningInsightService;
        this.securityContextProvider = securityContextProvider;
        this.miningInsightDtoConverter = miningInsightDtoConverter;
    }

    @Override
    public String getKey() {
        return "phq_analysis_createInsight";
    }

    @Override
    public Value activate(Value[] args) {
        // Exactly two arguments are required: the insight value and a log id that is used only in
        // the privilege error message.
        ParameterCountException.check(args, 2, 2);
        Value insightValue = args[0];
        // A null insight is rejected before the try, so it surfaces as an IllegalArgumentException
        // rather than being wrapped in a RuntimeException.
        if (Value.isNull(insightValue)) {
            String msg = "Expected non-null ProcessMiningInsightDto";
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }

        String logId = (String) args[1].getValue();

        try {
            // Creator and modified timestamp are set here, overwriting whatever the incoming value
            // carried for those two fields.
            String userUuid = securityContextProvider.get().getUserUuid();
            long currentTimeMillis = System.currentTimeMillis();
            ProcessMiningInsightDto insightDto = new ProcessMiningInsightDto(insightValue);
            insightDto.setModifiedTs(new Timestamp(currentTimeMillis));
            insightDto.setCreatedBy(userUuid);
            long insightId = miningInsightService.createInsight(miningInsightDtoConverter.convertFromDto(insightDto));
            // The entity is fetched again because createInsight returns only the id, while the
            // response needs the ids of the linked records.
            MiningInsight insight = miningInsightService.get(insightId);
            return createResponseMap(insightId, insight);
        } catch (InsufficientPrivilegesException e) {
            String msg = "Unable to access mining process with logId " + logId;
            logger.error(msg, e);
            throw new RuntimeException(msg, e);
        } catch (Exception e) {
            String msg = "Failed to create insight from value: " + insightValue;
            logger.error(msg, e);
            throw new RuntimeException(msg, e);
        }
    }

    /**
     * The response map has the keys insightId, potentialSavingsCfgId, collabGroupId and createdBy;
     * the savings config and collab group must be set on the stored insight, or dereferencing them
     * fails inside the caller's try.
     */
    private static Value createResponseMap(long insightId, MiningInsight insight) {
        return FluentImmutableDictionary.create()
                .put("insightId", Value.valueOf(insightId))
                .put("potentialSavingsCfgId", Value.valueOf(insight.getSavingsCfg().getId()))
                .put("collabGroupId", Value.valueOf(insight.getCollabGroup().getId()))
                .put("createdBy", Value.valueOf(insight.getCreatorUuid()))
                .toValue();
    }

}
