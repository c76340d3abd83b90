/*
 * Soft-deletes one collaboration comment by id and reports the outcome as a map with a single
 * boolean "success" entry. A null id throws, while a failure inside the delete is logged and
 * returned as success false.
 */
package com.torneno.processHq.reactions.explore.collabComment;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.processHq.persistence.service.CollabCommentService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.torneno.core.expr.exceptions.ParameterCountException.check;
import static com.torneno.core.expr.portable.Type.MAP;

public class DeleteCommentReaction implements ReactionFunction {
    private static final String SUCCESS = "success";
    private final CollabCommentService collabCommentService;

    private static final Logger logger = LoggerFactory.getLogger(DeleteCommentReaction.class);
    private static final int COLLAB_COMMENT_ID_INDEX = 0;

    public DeleteCommentReaction(CollabCommentService collabCommentService){
        this.collabCommentService = collabCommentService;
    }

    @Override
    public String getKey() {
        return "phq_collaborationComponent_deleteComment";
    }

    @Override
    public Value activate(final Value[] args) {
        check(args,1,1);
        // The argument must hold an Integer. Another type throws ClassCastException before the try
        // block, so it is not turned into a success false result.
        final Integer commentId = (Integer) args[COLLAB_COMMENT_ID_INDEX].getValue();
        if (commentId == null) {
            throw new IllegalArgumentException("Expected non-null comment id");
        }
        try {
            // The int id is widened to the long the service expects.
            collabCommentService.softDelete(commentId.longValue());
            return MAP.valueOf(ImmutableDictionary.of(SUCCESS, Value.TRUE));
        }
        catch (Exception e) {
            logger.error("Unable to delete comment with id " + commentId, e);
            return MAP.valueOf(ImmutableDictionary.of(SUCCESS, Value.FALSE));
        }
    }
}
