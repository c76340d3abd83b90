/*
 * Supplies the comment group DAO by binding the generic DAO base class to the CollabGroup entity,
 * with no queries of its own.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.processHq.persistence.entities.collab.CollabGroup;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

public class CollabGroupDaoHbImpl extends GenericDaoHbImpl<CollabGroup, Long> implements CollabGroupDao {
  public CollabGroupDaoHbImpl(DaoContext daoContext) {
    super(daoContext);
  }

  @Override
  public Class<? extends CollabGroup> getEntityClass() {
    return CollabGroup.class;
  }
}
