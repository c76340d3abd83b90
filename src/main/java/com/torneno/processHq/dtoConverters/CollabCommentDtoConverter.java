/*
 * Converts collaboration comments between the persisted entity and the DTO. Inbound, the group is
 * looked up through CollabGroupService; outbound, a deleted comment's body is replaced by a
 * resource message.
 */
package com.torneno.processHq.dtoConverters;

import com.torneno.processHq.persistence.entities.collab.CollabComment;
import com.torneno.processHq.persistence.service.CollabGroupService;
import com.torneno.processHq.utils.text.CollabCommentResourceStringAccessor;
import com.torneno.type.cdt.value.CollabCommentDto;

import java.sql.Timestamp;

public class CollabCommentDtoConverter {
  private final CollabGroupService collabGroupService;

  private final CollabCommentResourceStringAccessor collabCommentResourceStringAccessor;

  public CollabCommentDtoConverter(
      CollabGroupService collabGroupService,
      CollabCommentResourceStringAccessor collabCommentResourceStringAccessor) {
    this.collabGroupService = collabGroupService;
    this.collabCommentResourceStringAccessor = collabCommentResourceStringAccessor;
  }

  public CollabComment convertFromDto(CollabCommentDto commentDto) {
    CollabComment collabComment = new CollabComment();

    Long commentId = commentDto.getId();
    // Only a positive id is copied; a null, zero or negative id leaves the entity id unset.
    if (commentId != null && commentId > 0) {
      collabComment.setId(commentId);
    }

    Long groupId = commentDto.getGroupId();
    // The group follows the same rule: only a positive id triggers a lookup, otherwise no group is
    // set.
    if (groupId != null && groupId > 0) {
      collabComment.setCollabGroup(collabGroupService.get(groupId));
    }

    collabComment.setCreatedByUuid(commentDto.getCreatedByUuid());
    // A missing creation time defaults to the current time in epoch milliseconds.
    if (commentDto.getCreatedTs() == null) {
      collabComment.setCreatedTs(System.currentTimeMillis());
    } else {
      collabComment.setCreatedTs(commentDto.getCreatedTs().getTime());
    }
    collabComment.setBody(commentDto.getBody());
    collabComment.setIsDeleted(commentDto.isDeleted());
    return collabComment;
  }

  public CollabCommentDto convertFromComment(CollabComment collabComment) {
    CollabCommentDto commentDto = new CollabCommentDto();
    commentDto.setId(collabComment.getId());
    // Requires the comment to have a group, otherwise this throws NullPointerException;
    // convertFromDto leaves the group unset when the DTO's group id is null or not positive.
    commentDto.setGroupId(collabComment.getCollabGroup().getId());
    commentDto.setCreatedByUuid(collabComment.getCreatedByUuid());
    commentDto.setCreatedTs(new Timestamp(collabComment.getCreatedTs()));
    commentDto.setDeleted(collabComment.getIsDeleted());
    commentDto.setBody(getBodyForComment(collabComment));
    return commentDto;
  }

  public String getBodyForComment(CollabComment collabComment) {
    // A deleted comment exposes the accessor's deleted message instead of its stored body; the
    // stored body on the entity is left as it is.
    return collabComment.getIsDeleted() ? collabCommentResourceStringAccessor.getDeletedMessage() : collabComment.getBody();
  }
}
