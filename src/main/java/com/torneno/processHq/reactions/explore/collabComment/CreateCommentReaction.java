/*
 * Persists a new collaboration comment from a single comment value and returns the new comment's
 * id. The incoming value is wrapped in a CollabCommentDto. The creation time and the current
 * user's uuid are then stamped on it, replacing whatever the value held. Finally it is converted
 * to an entity and saved through the comment service. A null argument raises
 * IllegalArgumentException, and any later failure is logged and rethrown as a RuntimeException.
 */
package com.torneno.processHq.reactions.explore.collabComment;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.processHq.dtoConverters.CollabCommentDtoConverter;
import com.torneno.processHq.persistence.service.CollabCommentService;
import com.torneno.processHq.persistence.service.CollabGroupService;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.type.cdt.value.CollabCommentDto;

import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.torneno.core.expr.exceptions.ParameterCountException.check;
import static com.torneno.core.expr.portable.Value.isNull;
import static java.lang.System.currentTimeMillis;

public class CreateCommentReaction implements ReactionFunction {
    private final CollabCommentService collabCommentService;
    private final CollabGroupService collabGroupService;
    private final MiningProcessService miningProcessService;
    private final SecurityContextProvider securityContextProvider;
    private final CollabCommentDtoConverter collabCommentDtoConverter;

    private static final Logger logger = LoggerFactory.getLogger(CreateCommentReaction.class);
    private static final int COLLAB_COMMENT_DTO_INDEX = 0;

    public CreateCommentReaction(CollabCommentService collabCommentService, CollabGroupService collabGroupService,
                                 MiningProcessService miningProcessService, SecurityContextProvider securityContextProvider,
                                 CollabCommentDtoConverter collabCommentDtoConverter){
        this.collabCommentService = collabCommentService;
        this.collabGroupService = collabGroupService;
        this.miningProcessService = miningProcessService;
        this.securityContextProvider = securityContextProvider;
        this.collabCommentDtoConverter = collabCommentDtoConverter;
    }

    @Override
    public String getKey() {
        return "phq_collaborationComponent_createComment";
    }

    @Override
    public Value activate(final Value[] args) {
        // Requires exactly one argument; any other count fails inside check before anything else
        // runs.
        check(args,1,1);
        final Value commentValue = args[COLLAB_COMMENT_DTO_INDEX];
        // The null check sits outside the try block, so callers receive the
        // IllegalArgumentException itself rather than a wrapped RuntimeException.
        if (isNull(commentValue)) {
            final String msg = "Expected non-null CollabCommentDto";
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }
        try {
            final String userUuid = securityContextProvider.get().getUserUuid();
            final CollabCommentDto commentDto = new CollabCommentDto(commentValue);
            // Creation time and author are always set here from the server clock and the security
            // context, so client-supplied values are discarded.
            commentDto.setCreatedTs(new Timestamp(currentTimeMillis()));
            commentDto.setCreatedByUuid(userUuid);
            final long commentId = collabCommentService.createComment(collabCommentDtoConverter.convertFromDto(commentDto));
            return Value.valueOf(commentId);
        } catch (Exception e) {
            final String msg = "Failed to create comment from value: " + commentValue;
            logger.error(msg, e);
            throw new RuntimeException(msg, e);
        }
    }
}
