/*
 * Declares the comment group DAO, which adds nothing to the generic Long-keyed SpringDao
 * operations beyond being marked as requiring the business analysts role, sys admins also allowed.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.common.persistence.SpringDao;
import com.torneno.processHq.persistence.entities.collab.CollabGroup;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

@AuthzTargetInterface
@RequiresRole(value = SystemRole.BUSINESS_ANALYSTS, allowForSysAdmins = true)
public interface CollabGroupDao extends SpringDao<CollabGroup,Long> {
}
