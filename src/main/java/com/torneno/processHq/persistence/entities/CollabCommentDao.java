/*
 * Declares comment persistence as the generic Long-keyed SpringDao operations plus soft deletion
 * and group lookup, with the whole interface marked as requiring the business analysts role, sys
 * admins also allowed.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.common.persistence.SpringDao;
import com.torneno.processHq.persistence.entities.collab.CollabComment;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

import java.util.List;

@AuthzTargetInterface
@RequiresRole(value = SystemRole.BUSINESS_ANALYSTS, allowForSysAdmins = true)
public interface CollabCommentDao extends SpringDao<CollabComment,Long> {
  void softDelete(Long collabCommentId);
  List<CollabComment> getCommentsByGroupId(Long groupId, Boolean includeDeleted);
}
