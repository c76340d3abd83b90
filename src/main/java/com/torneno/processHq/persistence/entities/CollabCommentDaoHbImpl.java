/*
 * Implements comment persistence with JPA criteria queries run on the session from the generic
 * base class. Deletion is soft: rows stay in place with their body replaced and a deleted flag
 * set, and the group listing filters on that flag unless asked to include deleted rows.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.processHq.persistence.entities.collab.CollabComment;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.CriteriaUpdate;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public class CollabCommentDaoHbImpl extends GenericDaoHbImpl<CollabComment, Long> implements CollabCommentDao {
  public static final String PROP_ID = "id";
  public static final String PROP_BODY = "body";
  public static final String PROP_IS_DELETED = "isDeleted";
  /**
   * Written over the body on soft delete, so the original text is not kept in the row.
   */
  private static final String DELETED_MESSAGE_STRING = "This comment was deleted";

  public CollabCommentDaoHbImpl(DaoContext daoContext) {
    super(daoContext);
  }

  @Override
  public Class<? extends CollabComment> getEntityClass() {
    return CollabComment.class;
  }

  /**
   * Runs one bulk update instead of loading the entity, and a bulk update bypasses the session's
   * cached entities, so a CollabComment already loaded in this session keeps its old body and
   * flag. An id that matches no row updates nothing and raises no error.
   */
  @Override public void softDelete(Long id) {

    CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    CriteriaUpdate<CollabComment> criteriaUpdate = criteriaBuilder.createCriteriaUpdate(CollabComment.class);
    Root<CollabComment> root = criteriaUpdate.from(CollabComment.class);

    criteriaUpdate.set(root.get(PROP_BODY), DELETED_MESSAGE_STRING);
    criteriaUpdate.set(root.get(PROP_IS_DELETED), true);
    criteriaUpdate.where(criteriaBuilder.equal(root.get(PROP_ID), id));

    getSession().createQuery(criteriaUpdate).executeUpdate();
  }

  @Override public List<CollabComment> getCommentsByGroupId(Long collabGroupId, Boolean includeDeletedComments) {
    CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    CriteriaQuery<CollabComment> criteriaQuery = criteriaBuilder.createQuery(CollabComment.class);

    Root<CollabComment> collabCommentRoot = criteriaQuery.from(CollabComment.class);

    Predicate isGroupIdEquivalent = criteriaBuilder.equal(collabCommentRoot.get("collabGroup").get("id"), collabGroupId);

    // includeDeletedComments is unboxed here, so null throws a NullPointerException; false adds an
    // isDeleted = false condition to the group match.
    Predicate criteriaCondition = includeDeletedComments
        ? isGroupIdEquivalent
        : criteriaBuilder.and(isGroupIdEquivalent, criteriaBuilder.equal(collabCommentRoot.get(PROP_IS_DELETED), false));

    // Results come newest first, ordered by createdTs descending.
    criteriaQuery.select(collabCommentRoot).where(criteriaCondition).orderBy(criteriaBuilder.desc(collabCommentRoot.get("createdTs")));

    return getSession().createQuery(criteriaQuery).getResultList();
  }
}
