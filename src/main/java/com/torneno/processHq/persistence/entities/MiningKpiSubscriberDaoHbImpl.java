/*
 * Implements the KPI subscriber DAO with JPA criteria statements run through the inherited entity
 * manager: removeEntry bulk-deletes one subscription, and getSubscribersByKpiId loads every
 * subscription of a KPI.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpiSubscriber;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiSubscriberId;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

public class MiningKpiSubscriberDaoHbImpl extends GenericDaoHbImpl<MiningKpiSubscriber, MiningKpiSubscriberId> implements MiningKpiSubscriberDao {

  public MiningKpiSubscriberDaoHbImpl(final DaoContext daoContext) {
    super(daoContext);
  }

  @Override
  public Class<? extends MiningKpiSubscriber> getEntityClass() {
    return MiningKpiSubscriber.class;
  }

  @Override
  public int removeEntry(final Long miningKpiId, final Long userId) {
    final CriteriaBuilder criteriaBuilder = getEntityManager().getCriteriaBuilder();
    final CriteriaDelete<MiningKpiSubscriber> deleteCriteria =
            criteriaBuilder.createCriteriaDelete(MiningKpiSubscriber.class);
    final Root<MiningKpiSubscriber> miningKpiSubscriberRoot = deleteCriteria.from(MiningKpiSubscriber.class);
    deleteCriteria.where(criteriaBuilder.and(criteriaBuilder.equal(
                    miningKpiSubscriberRoot.get("miningKpi").get("id"), miningKpiId),
            criteriaBuilder.equal(miningKpiSubscriberRoot.get("subscriber")
                    .get("rdbmsId"), userId)));
    return getEntityManager().createQuery(deleteCriteria).executeUpdate();
  }

  @Override
  public List<MiningKpiSubscriber> getSubscribersByKpiId(final Long miningKpiId) {
    final CriteriaBuilder criteriaBuilder = getEntityManager().getCriteriaBuilder();
    final CriteriaQuery<MiningKpiSubscriber> criteriaQuery =
            criteriaBuilder.createQuery(MiningKpiSubscriber.class);
    final Root<MiningKpiSubscriber> miningKpiSubscriberRoot = criteriaQuery.from(MiningKpiSubscriber.class);
    // Filters on the KPI id only, so the list holds one entry per subscribed user and is empty for
    // a KPI without subscribers.
    criteriaQuery.select(miningKpiSubscriberRoot)
            .where(criteriaBuilder.equal(miningKpiSubscriberRoot.get("miningKpi").get("id"),
                    miningKpiId));
    return getEntityManager().createQuery(criteriaQuery).getResultList();
  }
}
