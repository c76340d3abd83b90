/*
 * Reads, updates and bulk-deletes MiningInsight rows, mixing JPA criteria queries with legacy
 * Hibernate Criteria projections. Lookups filter by walking the insight's miningKpi, miningScope
 * and miningProcess associations, or its investigation and collabGroup. The statistics methods
 * return bare per-insight numbers without the insight ids they belong to. The three delete methods
 * share one shape: a bulk CriteriaDelete whose target rows come from a subquery that does the
 * joins. Every query gets its builder from, and runs through, the session or entity manager of the
 * inherited generic DAO built from the DaoContext, so all calls share that persistence context.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.miningdatasync.data.MiningProcess_;
import com.torneno.processHq.persistence.entities.collab.CollabComment;
import com.torneno.processHq.persistence.entities.collab.CollabGroup;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi_;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.CriteriaUpdate;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.query.Query;

public class MiningInsightDaoHbImpl extends GenericDaoHbImpl<MiningInsight, Long> implements MiningInsightDao {

  /**
   * Batch size passed to the inherited updateAll by updateInsights.
   */
  private static final int UPDATE_BATCH_SIZE = 100;

  /**
   * Alias names for the legacy Criteria joins; DOT joins an alias to a property, giving paths such
   * as pscfg.snapshotSavings.
   */
  private static final String POTENTIAL_SAVINGS_CFG_ALIAS = "pscfg";
  private static final String INSIGHT_FINDINGS_ALIAS = "findings";
  private static final String DOT = ".";

  /**
   * Name of the association on MiningInsightFinding that points back to its insight; it is the
   * group-by key when counting findings.
   */
  public static final String PROP_INSIGHT = "insight";

  public MiningInsightDaoHbImpl(DaoContext daoContext) {
    super(daoContext);
  }

  @Override
  public Class<? extends MiningInsight> getEntityClass() {
    return MiningInsight.class;
  }

  @Override
  public List<MiningInsight> getAllInsightsForDataMetrics() {
    return super.getAll();
  }

  @Override
  public void updateInsights(List<MiningInsight> miningInsights) {
    super.updateAll(miningInsights, UPDATE_BATCH_SIZE);
  }

  @Override
  public List<MiningInsight> getInsightsByLogId(String logId) {
    CriteriaBuilder builder = getSession().getCriteriaBuilder();
    CriteriaQuery<MiningInsight> criteria = builder.createQuery(MiningInsight.class);
    Root<MiningInsight> mid = criteria.from(MiningInsight.class);
    // Each get on an association becomes an implicit inner join, so insights whose KPI, scope or
    // process is null never match. The comparison is on the process's logId string.
    criteria.select(mid).where(builder.equal(mid.get("miningKpi").get("miningScope")
        .get("miningProcess").get("logId"), logId));
    TypedQuery<MiningInsight> query = getEntityManager().createQuery(criteria);
    return query.getResultList();
  }

  @Override
  public List<MiningInsight> getInsightsByScopeId(Long scopeId) {
    CriteriaBuilder builder = getSession().getCriteriaBuilder();
    CriteriaQuery<MiningInsight> criteria = builder.createQuery(MiningInsight.class);
    Root<MiningInsight> mid = criteria.from(MiningInsight.class);
    criteria.select(mid).where(builder.equal(mid.get("miningKpi")
        .get("miningScope").get("id"), scopeId));
    TypedQuery<MiningInsight> query = getEntityManager().createQuery(criteria);
    return query.getResultList();
  }

  @Override
  public List<MiningInsight> getInsightsByInvestigationId(Long investigationId) {
    CriteriaBuilder builder = getSession().getCriteriaBuilder();
    CriteriaQuery<MiningInsight> criteria = builder.createQuery(MiningInsight.class);
    Root<MiningInsight> mid = criteria.from(MiningInsight.class);
    criteria.select(mid).where(builder.equal(mid.get("investigation").get("id"), investigationId));
    return getEntityManager().createQuery(criteria).getResultList();
  }

  @Override
  public List<MiningInsight> getInsightsByKpiId(Long kpiId) {
    CriteriaBuilder builder = getSession().getCriteriaBuilder();
    CriteriaQuery<MiningInsight> criteria = builder.createQuery(MiningInsight.class);
    Root<MiningInsight> miningInsightRoot = criteria.from(MiningInsight.class);
    // The and wraps a single equality and adds nothing to it; the result is every insight of that
    // KPI, or an empty list when there are none.
    criteria.select(miningInsightRoot).where(builder.and(builder.equal(miningInsightRoot.get("miningKpi").get("id"), kpiId)));
    TypedQuery<MiningInsight> query = getEntityManager().createQuery(criteria);
    return query.getResultList();
  }

  @Override
  public MiningInsight getInsightByCollabGroupId(Long collabGroupId) {
    CriteriaBuilder builder = getSession().getCriteriaBuilder();
    CriteriaQuery<MiningInsight> criteria = builder.createQuery(MiningInsight.class);
    Root<MiningInsight> mid = criteria.from(MiningInsight.class);
    criteria.select(mid).where(builder.equal(mid.get("collabGroup")
            .get("id"), collabGroupId));
    TypedQuery<MiningInsight> query = getEntityManager().createQuery(criteria);
    // getSingleResult throws NoResultException when no insight owns the group and
    // NonUniqueResultException when several do, so callers get exactly one insight or an
    // exception.
    return query.getSingleResult();
  }

  @Override
  public List<Double> getPotentialSavingsPerInsight() {
    Criteria criteria = getSession().createCriteria(getEntityName());
    // createAlias makes an inner join, so insights without a savings config contribute no value.
    // The list holds one snapshotSavings per remaining insight, with no insight id attached.
    criteria.createAlias("savingsCfg", POTENTIAL_SAVINGS_CFG_ALIAS);
    criteria.setProjection(Projections.property(POTENTIAL_SAVINGS_CFG_ALIAS + DOT + "snapshotSavings"));
    return criteria.list();
  }


  @Override
  public List<Long> getFindingsCountPerInsight() {
    Criteria criteria = getSession().createCriteria(MiningInsightFinding.class);
    // Starts from findings, groups them by their insight and projects [rowCount, insight]. The
    // mapping keeps only the count, so insights with no findings are absent. For insight A with 3
    // findings and insight B with 1, the result holds 3 and 1.
    criteria.setProjection(Projections.projectionList().add(Projections.rowCount()).add(Projections.groupProperty(PROP_INSIGHT)));
    List<Object[]> groups = criteria.list();
    return groups.stream().map(r -> (Long) r[0]).toList();
  }


  @Override
  public List<Long> getCommentsCountPerInsight() {
    CriteriaBuilder criteriaBuilder = this.getSession().getCriteriaBuilder();
    CriteriaQuery<Long> query = criteriaBuilder.createQuery(Long.class);
    Root<MiningInsight> insightRoot = query.from(MiningInsight.class);
    // Left joins keep insights that have no collab group or no comments. Those rows have a null
    // isDeleted, which the where clause accepts, and count over comment id skips nulls, so such
    // insights report 0. Deleted comments are filtered out before counting.
    Join<MiningInsight, CollabGroup> groups = insightRoot.join("collabGroup", JoinType.LEFT);
    Join<CollabGroup, CollabComment> comments = groups.join("collabComments", JoinType.LEFT);
    query.select(criteriaBuilder.count(comments.get("id")))
            .where(criteriaBuilder.or(criteriaBuilder.isFalse(comments.get("isDeleted")),
                    criteriaBuilder.isNull(comments.get("isDeleted"))))
            .groupBy(insightRoot.get("id"));
    return this.getSession().createQuery(query).getResultList();
  }

  @Override
  public List<Long> getSnapshotImpactsForAllInsights() {
    Criteria criteria = getSession().createCriteria(getEntityName());
    // The inner join on findings yields one snapshotImpact per finding, not per insight. An
    // insight with three findings adds three entries, and one with none adds nothing.
    criteria.createAlias("insightFindings", INSIGHT_FINDINGS_ALIAS);
    criteria.setProjection(Projections.property(INSIGHT_FINDINGS_ALIAS + DOT + "snapshotImpact"));
    return criteria.list();
  }

  @Override
  public void updateDescription(Long insightId, String description) {
    CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    CriteriaUpdate<MiningInsight> criteriaUpdate = criteriaBuilder.createCriteriaUpdate(MiningInsight.class);
    Root<MiningInsight> root = criteriaUpdate.from(MiningInsight.class);
    // The description is stored in the notes column. As a bulk update, it bypasses any
    // MiningInsight already loaded in the session, which keeps its old notes until it is
    // refreshed.
    criteriaUpdate.set(root.get("notes"), description);
    criteriaUpdate.where(criteriaBuilder.equal(root.get("id"), insightId));
    getSession().createQuery(criteriaUpdate).executeUpdate();
  }

  @Override
  public void deleteInsightsByKpi(Long kpiId) {
    CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    CriteriaDelete<MiningInsight> delete = criteriaBuilder.createCriteriaDelete(MiningInsight.class);
    Root<MiningInsight> root = delete.from(MiningInsight.class);

    // JPA bulk deletes cannot declare joins, so the KPI join lives in a subquery and the outer
    // delete removes insights that appear in its result. Being a bulk statement, it skips entity
    // cascades and leaves instances already loaded in the session untouched.
    Subquery<MiningInsight> insightsToDelete = delete.subquery(MiningInsight.class);
    Root<MiningInsight> subRoot = insightsToDelete.from(MiningInsight.class);
    insightsToDelete.select(subRoot);
    Join<MiningInsight, MiningKpi> join = subRoot.join(MiningInsight_.miningKpi);
    insightsToDelete.where(criteriaBuilder.equal(join.get("id"),kpiId));

    delete.where(root.in(insightsToDelete));
    getSession().createQuery(delete).executeUpdate();
  }

  @Override
  public void deleteInsightsByMiningProcess(Long miningProcessId) {
    CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    CriteriaDelete<MiningInsight> delete = criteriaBuilder.createCriteriaDelete(MiningInsight.class);
    Root<MiningInsight> root = delete.from(MiningInsight.class);

    Subquery<MiningInsight> insightsToDelete = delete.subquery(MiningInsight.class);
    Root<MiningInsight> subRoot = insightsToDelete.from(MiningInsight.class);
    insightsToDelete.select(subRoot);
    Join<MiningInsight, MiningKpi> join = subRoot.join(MiningInsight_.miningKpi);
    // Same pattern as deleteInsightsByKpi, but the subquery follows KPI to scope to process and
    // matches the process id.
    insightsToDelete.where(criteriaBuilder.equal(join.get(MiningKpi_.miningScope).get(MiningScope_.miningProcess).get("id"), miningProcessId));

    delete.where(root.in(insightsToDelete));
    getSession().createQuery(delete).executeUpdate();
  }

  @Override
  public void deleteInsightsByScope(Long scopeId) {
    CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    CriteriaDelete<MiningInsight> delete = criteriaBuilder.createCriteriaDelete(MiningInsight.class);
    Root<MiningInsight> root = delete.from(MiningInsight.class);

    Subquery<MiningInsight> insightsToDelete = delete.subquery(MiningInsight.class);
    Root<MiningInsight> subRoot = insightsToDelete.from(MiningInsight.class);
    insightsToDelete.select(subRoot);
    Join<MiningInsight, MiningKpi> join = subRoot.join(MiningInsight_.miningKpi);
    // Matches on the KPI's scope id, so insights whose KPI has no scope are never selected.
    insightsToDelete.where(criteriaBuilder.equal(join.get(MiningKpi_.miningScope).get("id"),scopeId));

    delete.where(root.in(insightsToDelete));
    getSession().createQuery(delete).executeUpdate();
  }

  @Override
  public Map<Long, Long> getCountGroupedByScope(Long processId) {
    CriteriaBuilder builder = getEntityManager().getCriteriaBuilder();
    CriteriaQuery<Object[]> criteria = builder.createQuery(Object[].class);
    Root<MiningInsight> mid = criteria.from(MiningInsight.class);
    // Inner joins to KPI and scope mean only insights that have both are counted, and scopes
    // without insights do not appear as keys.
    Join<MiningInsight, MiningKpi> kpiJoin = mid.join(MiningInsight_.miningKpi);
    Join<MiningKpi, MiningScope> scopeJoin = kpiJoin.join(MiningKpi_.miningScope);
    // Each row is [scope id, insight count]. For a process whose scope 5 has three insights and
    // scope 7 has one, the map is {5=3, 7=1}. Grouping by scope id keeps the keys unique, which
    // toMap needs because it throws on duplicate keys.
    criteria.where(builder.equal(
            scopeJoin.get(MiningScope_.miningProcess).get(MiningProcess_.id),
            processId
            ))
            .multiselect(
            scopeJoin.get(MiningScope_.id),
            builder.count(mid)
    ).groupBy(scopeJoin.get(MiningScope_.id));
    Query<Object[]> result = getSession().createQuery(criteria);
    return result.stream().collect(Collectors.toMap(r -> (Long) r[0], r -> (Long) r[1]));
  }
}
