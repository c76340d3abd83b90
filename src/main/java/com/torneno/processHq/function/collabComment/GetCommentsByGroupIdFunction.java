/*
 * Exposes an expression function that returns the collaboration comments of one group as a list
 * value. eval reads the group ID and an optional include-deleted flag from keyword arguments. It
 * fetches the comment entities through the comment service, converts each one to a DTO value with
 * the converter, and collects them into a single list value. Any failure during fetch or
 * conversion is logged and rethrown unchecked with the group ID in the message.
 */
package com.torneno.processHq.function.collabComment;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentValueList;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.processHq.dtoConverters.CollabCommentDtoConverter;
import com.torneno.processHq.persistence.entities.collab.CollabComment;
import com.torneno.processHq.persistence.service.CollabCommentService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches {@link CollabComment}s by their group ID. Takes the following inputs: collabGroupId,
 * includeDeletedComments. Returns a {@link Value} representing a list of the converted comment DTOs.
 */
public class GetCommentsByGroupIdFunction extends Function {

    private static final long serialVersionUID = 1L;

    /**
     * Both collaborators are set only by the constructor; transient keeps them out of Java
     * serialization of the function.
     */
    private transient CollabCommentDtoConverter collabCommentDtoConverter;
    private transient CollabCommentService collabCommentService;

    private static final Logger LOGGER = LoggerFactory.getLogger(GetCommentsByGroupIdFunction.class);

    private static final String PARAM_COLLAB_GROUP_ID = "collabGroupId";
    private static final String PARAM_INCLUDE_DELETED_COMMENTS = "includeDeletedComments";

    private final transient KeywordedFunctionHelper keywordHelper;

    public GetCommentsByGroupIdFunction(
            CollabCommentDtoConverter collabCommentDtoConverter,
            CollabCommentService collabCommentService
    ) {
        this.collabCommentDtoConverter = collabCommentDtoConverter;
        this.collabCommentService = collabCommentService;
        // Built from this instance with two keyword parameters; only the group ID is declared
        // not-null, so the deleted-comments flag may be omitted or null.
        this.keywordHelper = KeywordedFunctionHelper.builder()
                .requiredNotNull(PARAM_COLLAB_GROUP_ID)
                .requiredNullable(PARAM_INCLUDE_DELETED_COMMENTS)
                .build(this);
    }

    /**
     * The Spring config registers the function with the expression engine under this ID.
     */
    public static final Id FN_ID = new Id(Domain.SYS, "phq_collaborationComponent_getCommentFunction");

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
        final KeywordedFunctionHelper.KeywordedParamMap params = this.keywordHelper.toKeywordedMap(args);
        final Long groupId = params.getLong(PARAM_COLLAB_GROUP_ID);
        // A null flag falls back to false, so deleted comments are left out unless the caller asks
        // for them.
        final Boolean includeDeletedComments = params.getBoolean(PARAM_INCLUDE_DELETED_COMMENTS, false);

        try {
            List<CollabComment> collabComments = getCommentsByGroupId(groupId, includeDeletedComments);

            FluentValueList collabCommentDTOs = new FluentValueList();
            // Each entity is converted and added in the order the service returned it; an empty
            // result gives an empty list value, not null.
            collabComments.forEach(c ->
                    collabCommentDTOs.add(collabCommentDtoConverter.convertFromComment(c).toValue())
            );
            return collabCommentDTOs.toValue();
        } catch (Exception e) {
            String msg = "Failed to query comment from value: " + groupId;
            LOGGER.error(msg, e);
            throw new RuntimeException(msg, e);
        }
    }

    /**
     * Fetches {@link CollabComment}s for a given group ID.
     */
    List<CollabComment> getCommentsByGroupId(Long groupId, Boolean includeDeletedComments)
            throws InsufficientPrivilegesException {
        // Delegates directly to the service, passing the flag through unchanged; eval calls it
        // inside its try block so a privilege failure is wrapped there.
        return collabCommentService.getCommentsByGroupId(groupId, includeDeletedComments);
    }
}
