/*
 * Reads and updates MiningKpi rows for a Hibernate-backed DAO. It fetches KPIs filtered by scope,
 * process, field content, or the pinned and default flags, and it computes counts and averages
 * over KPIs, thresholds, alerts and categorical attribute filters. It also switches the pinned
 * flag in bulk. Most methods build a JPA criteria query through getSession() or
 * getEntityManager(), and two use Hibernate's legacy Criteria API. Each method builds and runs its
 * own query, so no call order is needed, and the only state they share is the inherited context
 * and the constants below. Several statistics methods take an entity class that must map a
 * "miningKpi" association.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi_;
import com.torneno.processHq.persistence.entities.customKpi.alert.MiningKpiAlert;
import com.torneno.processHq.persistence.entities.customKpi.alert.MiningKpiAlert_;
import com.torneno.processHq.persistence.entities.customKpi.alert.MiningKpiThreshold;
import com.torneno.processHq.persistence.entities.customKpi.alert.MiningKpiThreshold_;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldActivity;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldSequence;
import com.torneno.rdbms.hb.CriteriaBuilderUtils;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

import io.micrometer.common.util.StringUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.CriteriaUpdate;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.SetJoin;
import javax.persistence.criteria.Subquery;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class MiningKpiDaoHbImpl extends GenericDaoHbImpl<MiningKpi, Long> implements MiningKpiDao {
  /**
   * Attribute name of the default flag, reused by every query that filters on default or
   * non-default KPIs or sorts by that flag.
   */
  public static final String IS_DEFAULT_KPI = "defaultKpi";
  /**
   * Name of the named parameter in getKpisWithParentScopeAndProcess. The same key must be used
   * both where the parameter is declared and where it is bound.
   */
  public static final String SEARCH_TERM_KEY = "searchTerm";
  /**
   * Backslash escape character. It is declared on the LIKE predicate and also passed to the
   * escaping helper, so the two must stay the same.
   */
  private static final char ESCAPE_CHAR = '\\';

  public MiningKpiDaoHbImpl(DaoContext daoContext) {
    super(daoContext);
  }

  public Class<? extends MiningKpi> getEntityClass() {
    return MiningKpi.class;
  }

  @Override
  public List<MiningKpi> getMiningKpisByScopeId(Long scopeId) {
    // Returns every KPI joined to the scope with the given id. The conjunction() term is always
    // true, so the filter comes down to scope id equality.
    final CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    // Create the CriteriaQuery and specify the result type
    final CriteriaQuery<MiningKpi> criteriaQuery = criteriaBuilder.createQuery(MiningKpi.class);

    final Root<MiningKpi> rootJoin = criteriaQuery.from(MiningKpi.class);
    final Join<MiningKpi, MiningScope> miningScopeJoin = rootJoin.join("miningScope");

    criteriaQuery.select(rootJoin)
        .where(
            criteriaBuilder.and(
                criteriaBuilder.conjunction(),
                criteriaBuilder.equal(miningScopeJoin.get("id"), scopeId)));

    return getSession().createQuery(criteriaQuery).getResultList();
  }

  @Override
  public List<MiningKpi> getMiningKpisByScopeIdAndActivity(
      Long scopeId, String activity, Class<?> kpiTypeClass) {
    // Matches KPIs in the scope that have at least one field which, treated as an activity field,
    // holds exactly the given activity. The KPI type's entity subclass must also equal
    // kpiTypeClass. All joins are inner, so a KPI with no fields or no type never matches.
    final CriteriaBuilder cb = getEntityManager().getCriteriaBuilder();
    final CriteriaQuery<MiningKpi> query = cb.createQuery(MiningKpi.class);
    final Root<MiningKpi> root = query.from(MiningKpi.class);
    final Join<MiningKpi, MiningScope> miningScopeJoin =
        root.join(MiningKpi_.miningScope);

    // Treating as MiningKpiFieldActivity so that AND comparisons in WHERE clause can be
    // evaluated
    final Join<MiningKpi, MiningKpiField> kpiFieldJoin = root.join("fields");
    final Join<MiningKpi, MiningKpiType> kpiTypeJoin = root.join("kpiType");
    // treat() narrows the field join to the activity subclass, which makes the "activity"
    // attribute reachable in the WHERE clause.
    final Path<String> activityPath = cb.treat(kpiFieldJoin, MiningKpiFieldActivity.class)
        .get("activity");
    final Path<Object> scopeIdPath = miningScopeJoin.get("id");

    query
        .select(root)
        .where(
            cb.and(
                cb.equal(scopeIdPath, scopeId),
                cb.equal(activityPath, activity),
                cb.equal(kpiTypeJoin.type(), cb.literal(kpiTypeClass))));
    return getEntityManager().createQuery(query).getResultList();
  }

  @Override
  public List<MiningKpi> getMiningKpisByScopeIdAndSequence(
      Long scopeId, String fromActivity, String toActivity, Class<?> kpiTypeClass) {
    final CriteriaBuilder cb = getEntityManager().getCriteriaBuilder();
    final CriteriaQuery<MiningKpi> query = cb.createQuery(MiningKpi.class);
    final Root<MiningKpi> root = query.from(MiningKpi.class);
    final Join<MiningKpi, MiningScope> miningScopeJoin =
        root.join(MiningKpi_.miningScope);

    final Join<MiningKpi, MiningKpiField> kpiFieldJoin = root.join("fields");
    final Join<MiningKpi, MiningKpiType> kpiTypeJoin = root.join(MiningKpi_.kpiType);
    // Treating as MiningKpiFieldSequence so that AND comparisons in WHERE clause can be evaluated
    final Path<Object> scopeIdPath = miningScopeJoin.get("id");
    final Path<String> fromActivityPath =
        cb.treat(kpiFieldJoin, MiningKpiFieldSequence.class)
            .get("fromActivity");
    final Path<String> toActivityPath =
        cb.treat(kpiFieldJoin, MiningKpiFieldSequence.class)
            .get("toActivity");

    query
        .select(root)
        .where(
            cb.and(
                cb.equal(scopeIdPath, scopeId),
                cb.equal(fromActivityPath, fromActivity),
                cb.equal(toActivityPath, toActivity),
                cb.equal(kpiTypeJoin.type(), cb.literal(kpiTypeClass))));
    return getEntityManager().createQuery(query).getResultList();
  }

  @Override
  public List<Long> getCountOfPinnedKpisPerScope() {
    // Legacy Criteria query: it keeps pinned KPIs and groups them by scope, so each result row is
    // an Object[] of {count, scope}.
    final Criteria criteria =
        getSession()
            .createCriteria(MiningKpi.class)
            .add(Restrictions.eq("pinned", true))
            .setProjection(
                Projections.projectionList()
                    // Count rows
                    .add(Projections.rowCount())
                    // Group by mining scope
                    .add(Projections.groupProperty("miningScope")));

    // Only column 0, the count, is kept. The scope in column 1 is discarded, so each list entry is
    // the count of one scope with at least one pinned KPI, and the order of the entries carries no
    // scope identity.
    return criteria.list().stream().map(result -> ((Object[]) result)[0]).toList();
  }

  @Override
  public List<MiningKpi> getMiningKpisByProcessId(Long processId) {
    // Returns KPIs whose scope belongs to the given process, reached through inner joins from KPI
    // to scope to process.
    final CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();

    // Create the CriteriaQuery and specify the result type
    final CriteriaQuery<MiningKpi> criteriaQuery = criteriaBuilder.createQuery(MiningKpi.class);

    final Root<MiningKpi> rootJoin = criteriaQuery.from(MiningKpi.class);
    final Join<MiningKpi, MiningScope> miningScopeJoin = rootJoin.join("miningScope");
    final Join<MiningScope, MiningProcess> miningProcessJoin = miningScopeJoin.join("miningProcess");

    criteriaQuery.select(rootJoin).where(criteriaBuilder.equal(miningProcessJoin.get("id"), processId));

    return getSession().createQuery(criteriaQuery).getResultList();
  }

  @Override
  public List<MiningKpi> getDefaultMiningKpisByProcessId(Long processId) {
    final CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    final CriteriaQuery<MiningKpi> criteriaQuery = criteriaBuilder.createQuery(MiningKpi.class);

    final Root<MiningKpi> rootJoin = criteriaQuery.from(MiningKpi.class);
    final Join<MiningKpi, MiningScope> miningScopeJoin =
        rootJoin.join("miningScope");
    final Join<MiningScope, MiningProcess> miningProcessJoin =
        miningScopeJoin.join("miningProcess");

    // where() with several predicates ANDs them, so results must belong to the process and have
    // the default flag set. The single-argument and() only wraps the first predicate.
    criteriaQuery
        .select(rootJoin)
        .where(
            criteriaBuilder.and(criteriaBuilder.equal(miningProcessJoin.get("id"), processId)),
            criteriaBuilder.isTrue(rootJoin.get(IS_DEFAULT_KPI)));

    return getSession().createQuery(criteriaQuery).getResultList();
  }

  @Override
  public List<MiningKpi> getDefaultMiningKpisByScopeId(Long scopeId) {
    final CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    final CriteriaQuery<MiningKpi> criteriaQuery = criteriaBuilder.createQuery(MiningKpi.class);

    final Root<MiningKpi> rootJoin = criteriaQuery.from(MiningKpi.class);

    // The scope id is reached by path navigation, which creates an implicit join to the scope, and
    // it is ANDed with the default flag being true.
    criteriaQuery
        .select(rootJoin)
        .where(
            criteriaBuilder.and(criteriaBuilder.equal(rootJoin.get("miningScope").get("id"),
                scopeId)),
            criteriaBuilder.isTrue(rootJoin.get(IS_DEFAULT_KPI)));

    return getSession().createQuery(criteriaQuery).getResultList();
  }

  @Override
  public List<MiningKpi> getNonDefaultMiningKpisByNameAndScopeId(String name, Long scopeId) {
    final CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    final CriteriaQuery<MiningKpi> criteriaQuery = criteriaBuilder.createQuery(MiningKpi.class);

    final Root<MiningKpi> rootJoin = criteriaQuery.from(MiningKpi.class);

    // Exact name equality within the scope, restricted to non-default KPIs. No LIKE is used, so %
    // and _ in the name are matched literally.
    criteriaQuery
        .select(rootJoin)
        .where(
            criteriaBuilder.equal(rootJoin.get("miningScope").get("id"), scopeId),
            criteriaBuilder.equal(rootJoin.get("name"), name),
            criteriaBuilder.equal(rootJoin.get(IS_DEFAULT_KPI), false));

    return getSession().createQuery(criteriaQuery).getResultList();
  }

  @Override
  public long getCountForEntityClass(Class<?> entityClass) {
    // Counts all rows of the given entity class with a rowCount projection. A null unique result
    // is mapped to 0, and otherwise the value is unboxed as a Long.
    final Criteria criteria = getSession().createCriteria(entityClass)
        .setProjection(Projections.rowCount());
    final Object result = criteria.uniqueResult();
    return result == null ? 0 : (long) result;
  }

  @Override
  public List<Long> getCountGroupedByProcess() {
    final CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    final CriteriaQuery<Object[]> criteriaQuery = criteriaBuilder.createQuery(Object[].class);
    final Root<MiningKpi> rootJoin = criteriaQuery.from(MiningKpi.class);
    final Join<MiningKpi, MiningScope> miningScopeJoin =
        rootJoin.join("miningScope");
    final Join<MiningScope, MiningProcess> miningProcessJoin = miningScopeJoin.join(
        "miningProcess");

    // Counts KPIs per process id. Processes without KPIs produce no group, because the joins are
    // inner.
    criteriaQuery
        .multiselect(miningProcessJoin.get("id"), criteriaBuilder.count(rootJoin.get("id")))
        .groupBy(miningProcessJoin.get("id"));

    // Only the count column of each {processId, count} tuple is returned, without any ORDER BY, so
    // the process ids are not kept in the result.
    return getSession().createQuery(criteriaQuery).stream().map(tuple -> (Long) tuple[1]).toList();
  }

  @Override
  public List<Long> getCountForEntityClassGroupedByProcess(Class<?> entityClass) {
    final CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    final CriteriaQuery<Object[]> criteriaQuery = criteriaBuilder.createQuery(Object[].class);
    final Root<?> rootJoin = criteriaQuery.from(entityClass);
    final Join<?, MiningKpi> miningKpiJoin = rootJoin.join("miningKpi");
    final Join<MiningKpi, MiningScope> miningScopeJoin =
        miningKpiJoin.join("miningScope");
    final Join<MiningScope, MiningProcess> miningProcessJoin = miningScopeJoin.join(
        "miningProcess");

    criteriaQuery
        .multiselect(miningProcessJoin.get("id"), criteriaBuilder.count(rootJoin.get("id")))
        .groupBy(miningProcessJoin.get("id"));

    return getSession().createQuery(criteriaQuery).stream().map(tuple -> (Long) tuple[1]).toList();
  }

  @Override
  public List<Long> getCountOfCaseAttributeFiltersGroupedByKpi() {
    final CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    final CriteriaQuery<Object[]> criteriaQuery = criteriaBuilder.createQuery(Object[].class);
    // Per non-default KPI that has a filter group (inner join), counts its categorical attribute
    // filters. The LEFT join keeps groups without filters: their filter id is null, and count()
    // skips nulls, so such a KPI yields 0. For example, KPIs with 3 filters and with none give
    // counts 3 and 0.
    final Root<MiningKpi> rootJoin = criteriaQuery.from(MiningKpi.class);
    final Join<?, MiningFilterGroup> miningFilterGroupJoin =
        rootJoin.join("miningFilterGroup");
    final Join<MiningFilterGroup, MiningCategoricalAttributeFilter> categoricalAttributeFilterJoin =
        miningFilterGroupJoin.join("categoricalAttributeFilters", JoinType.LEFT);

    criteriaQuery
        .multiselect(
            rootJoin.get("id"),
            criteriaBuilder.count(categoricalAttributeFilterJoin.get("id")))
        .where(criteriaBuilder.not(rootJoin.get(IS_DEFAULT_KPI)))
        .groupBy(rootJoin.get("id"));

    return getSession().createQuery(criteriaQuery).stream().map(tuple -> (Long) tuple[1]).toList();
  }

  @Override
  public List<Long> getCountOfCaseAttributeFiltersForKpiTypeGroupedByKpi(Class<?> kpiType) {
    final CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    final CriteriaQuery<Object[]> criteriaQuery = criteriaBuilder.createQuery(Object[].class);
    // Like the previous method, but the rows come from the KPI-type entity class and reach the KPI
    // through "miningKpi". Only non-default KPIs are grouped, by KPI id.
    final Root<?> rootJoin = criteriaQuery.from(kpiType);
    final Join<?, MiningKpi> miningKpiJoin = rootJoin.join("miningKpi");
    final Join<MiningKpi, MiningFilterGroup> miningFilterGroupJoin =
        miningKpiJoin.join("miningFilterGroup");
    final Join<MiningFilterGroup, MiningCategoricalAttributeFilter> categoricalAttributeFilterJoin =
        miningFilterGroupJoin.join("categoricalAttributeFilters", JoinType.LEFT);

    criteriaQuery
        .multiselect(
            miningKpiJoin.get("id"),
            criteriaBuilder.count(categoricalAttributeFilterJoin.get("id")))
        .where(criteriaBuilder.not(miningKpiJoin.get(IS_DEFAULT_KPI)))
        .groupBy(miningKpiJoin.get("id"));

    return getSession().createQuery(criteriaQuery).stream().map(tuple -> (Long) tuple[1]).toList();
  }

  @Override
  public List<Long> getCountOfCaseAttributeFilterValues() {
    final CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    final CriteriaQuery<Object[]> criteriaQuery = criteriaBuilder.createQuery(Object[].class);
    // Inner join from filter group to its categorical filters, limited to groups attached to a
    // KPI. Each filter id forms its own group, so each entry is that filter's numberOfValues,
    // returned without the filter id.
    final Root<MiningFilterGroup> rootJoin = criteriaQuery.from(MiningFilterGroup.class);
    final Join<MiningFilterGroup, MiningCategoricalAttributeFilter> categoricalAttributeFilterJoin =
        rootJoin.join("categoricalAttributeFilters");

    criteriaQuery
        .multiselect(
            categoricalAttributeFilterJoin.get("id"),
            categoricalAttributeFilterJoin.get("numberOfValues"))
        .where(rootJoin.get("miningKpi").isNotNull())
        .groupBy(categoricalAttributeFilterJoin.get("id"));

    return getSession().createQuery(criteriaQuery).stream().map(tuple -> (Long) tuple[1]).toList();
  }

  @Override
  public List<KpiWithParentScopeAndProcess> getKpisWithParentScopeAndProcess(String searchTerm) {
    final CriteriaBuilder cb = getEntityManager().getCriteriaBuilder();
    // Null, and anything StringUtils.isEmpty rejects, both turn off filtering, so every KPI is
    // returned.
    final boolean hasSearchTerm = searchTerm != null && !StringUtils.isEmpty(searchTerm);

    final CriteriaQuery<KpiWithParentScopeAndProcess> kpiQuery =
        cb.createQuery(KpiWithParentScopeAndProcess.class);

    // Each result is built from the (process, scope, kpi) triple through the result class's
    // constructor that matches these three arguments. Inner joins drop KPIs without a scope and
    // scopes without a process.
    final Root<MiningKpi> kpiRoot = kpiQuery.from(MiningKpi.class);
    final Join<MiningKpi, MiningScope> scopeJoin =
        kpiRoot.join("miningScope", JoinType.INNER);
    final Join<MiningScope, MiningProcess> processJoin =
        scopeJoin.join("miningProcess", JoinType.INNER);

    // Sorted by process name, scope name and KPI name. Ties on all three put default KPIs first,
    // because the descending order on the boolean flag puts true before false.
    kpiQuery
        .multiselect(processJoin, scopeJoin, kpiRoot)
        .groupBy(kpiRoot)
        .orderBy(
            cb.asc(processJoin.get("name")),
            cb.asc(scopeJoin.get("name")),
            cb.asc(kpiRoot.get("name")),
            cb.desc(kpiRoot.get(IS_DEFAULT_KPI)));

    // Default KPIs always pass the filter. Non-default KPIs pass only when their lowercased name
    // contains the term. The parameter is declared here only when a term exists, so it must be
    // bound under the same condition below: binding a parameter the query does not declare makes
    // JPA throw.
    if (hasSearchTerm) {
      kpiQuery.where(
          cb.or(
              cb.isTrue(kpiRoot.get(IS_DEFAULT_KPI)),
              cb.and(
                  cb.isFalse(kpiRoot.get(IS_DEFAULT_KPI)),
                  cb.like(
                      cb.lower(kpiRoot.get("name")),
                      cb.parameter(String.class, SEARCH_TERM_KEY),
                      ESCAPE_CHAR))));
    }

    final TypedQuery<KpiWithParentScopeAndProcess> typedQuery =
        getEntityManager().createQuery(kpiQuery);

    if (hasSearchTerm) {
      // The term is lowercased with Locale.ROOT, so the result does not depend on the server
      // locale, and passed to the helper with the same escape character the LIKE declares. It is
      // then wrapped in % so it can match anywhere in the name. For example, "Lead" becomes
      // "%lead%" after escaping.
      final String searchParameterValue =
          "%"
              + CriteriaBuilderUtils.escapeWildcardForSqlLike(
                  searchTerm.toLowerCase(Locale.ROOT), ESCAPE_CHAR)
              + "%";
      typedQuery.setParameter(SEARCH_TERM_KEY, searchParameterValue);
    }
    return typedQuery.getResultList();
  }

  @Override
  public List<MiningKpi> getKpisForAlerting(Long processId) {
    // Returns KPIs of the process that have at least one threshold with an enabled alert and at
    // least one subscriber. Every join here is inner.
    final CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    final CriteriaQuery<MiningKpi> query = criteriaBuilder.createQuery(MiningKpi.class);
    final Root<MiningKpi> kpiRoot = query.from(MiningKpi.class);
    final SetJoin<MiningKpi, MiningKpiThreshold> thresholdRoot =
        kpiRoot.join(MiningKpi_.thresholds);
    final SetJoin<MiningKpiThreshold, MiningKpiAlert> alertRoot =
        thresholdRoot.join(MiningKpiThreshold_.alerts);
    final Join<MiningKpi, MiningScope> miningScopeJoin = kpiRoot.join("miningScope");
    final Join<MiningScope, MiningProcess> miningProcessJoin =
        miningScopeJoin.join("miningProcess");
    // Inner join keeps only KPIs that have subscribers
    kpiRoot.join(MiningKpi_.subscribers);

    // Filter by process id and execute the query
    final Predicate isProcessId =
        criteriaBuilder.equal(miningProcessJoin.get("id"), processId);
    final Predicate isAlertEnabled =
        criteriaBuilder.isTrue(alertRoot.get(MiningKpiAlert_.enabled));

    // distinct(true) is needed because the collection joins multiply rows. A KPI with 2
    // thresholds, each with an enabled alert, and 3 subscribers would otherwise appear 2 × 2...
    // that is, 2 × 3 = 6 times.
    query.select(kpiRoot).distinct(true).where(isProcessId, isAlertEnabled);

    return getSession().createQuery(query).getResultList();
  }

  @Override
  public Long getCountOfKpisWithAlertingEnabled() {
    final CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    final CriteriaQuery<Long> criteriaQuery =  criteriaBuilder.createQuery(Long.class);
    final Root<MiningKpi> kpiRoot = criteriaQuery.from(MiningKpi.class);
    final SetJoin<MiningKpi, MiningKpiThreshold> thresholdJoin =
        kpiRoot.join(MiningKpi_.thresholds);
    final SetJoin<MiningKpiThreshold, MiningKpiAlert> alertJoin =
        thresholdJoin.join(MiningKpiThreshold_.alerts);

    final Predicate isAlertEnabled =
        criteriaBuilder.isTrue(alertJoin.get(MiningKpiAlert_.enabled));

    // Counts each KPI once, even when several of its alerts are enabled. findFirst().orElse(0L)
    // covers the case where no row comes back.
    criteriaQuery.select(criteriaBuilder.countDistinct(kpiRoot)).where(isAlertEnabled);

    return getSession().createQuery(criteriaQuery).getResultStream()
        .findFirst()
        .orElse(0L);
  }

  @Override
  public Long getCountOfKpisWithAlertingEnabledForKpiType(Class<?> entityClass) {
    final CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    final CriteriaQuery<Long> criteriaQuery =  criteriaBuilder.createQuery(Long.class);
    // Counts distinct rows of the given KPI-type entity whose KPI has an enabled alert. It counts
    // those type rows, not KPIs.
    final Root<?> rootJoin = criteriaQuery.from(entityClass);
    final Join<?, MiningKpi> miningKpiJoin = rootJoin.join("miningKpi");
    final SetJoin<MiningKpi, MiningKpiThreshold> thresholdJoin =
        miningKpiJoin.join(MiningKpi_.thresholds);
    final SetJoin<MiningKpiThreshold, MiningKpiAlert> alertJoin =
        thresholdJoin.join(MiningKpiThreshold_.alerts);

    final Predicate isAlertEnabled =
        criteriaBuilder.isTrue(alertJoin.get(MiningKpiAlert_.enabled));

    criteriaQuery.select(criteriaBuilder.countDistinct(rootJoin)).where(isAlertEnabled);

    return getSession().createQuery(criteriaQuery).getResultStream()
        .findFirst()
        .orElse(0L);
  }

  @Override
  public Long getCountOfKpisWithThresholdsButNoAlerts(Class<?> entityClass) {
    final CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    final CriteriaQuery<Long> criteriaQuery =  criteriaBuilder.createQuery(Long.class);
    final Root<?> kpiTypeRoot = criteriaQuery.from(entityClass);
    final Join<?, MiningKpi> miningKpiJoin = kpiTypeRoot.join("miningKpi");
    final SetJoin<MiningKpi, MiningKpiThreshold> thresholdJoin =
        miningKpiJoin.join(MiningKpi_.thresholds);
    // The LEFT join keeps thresholds that have no alerts. Their alert columns are null, so the NOT
    // on enabled is not true for them, and isEmpty on the threshold's alert collection is what
    // lets them through.
    final SetJoin<MiningKpiThreshold, MiningKpiAlert> alertJoin =
        thresholdJoin.join(MiningKpiThreshold_.alerts, JoinType.LEFT);

    final Predicate thresholdPresent =
        criteriaBuilder.isNotEmpty(miningKpiJoin.get(MiningKpi_.thresholds));

    // A type row counts when any one of its threshold/alert rows matches. So a KPI with one
    // enabled alert and one disabled alert is still counted once.
    final Predicate alertsNotEnabled =
        criteriaBuilder.or(
            criteriaBuilder.isEmpty(thresholdJoin.get(MiningKpiThreshold_.alerts)),
            criteriaBuilder.not(alertJoin.get(MiningKpiAlert_.enabled)));

    criteriaQuery
        .select(criteriaBuilder.countDistinct(kpiTypeRoot))
        .where(thresholdPresent, alertsNotEnabled);

    return getSession().createQuery(criteriaQuery).getResultStream()
        .findFirst()
        .orElse(0L);
  }

  @Override
  public Long getCountOfProcessesWithActiveKpiAlerts() {
    final CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    final CriteriaQuery<Long> criteriaQuery =  criteriaBuilder.createQuery(Long.class);
    final Root<MiningKpi> kpiRoot = criteriaQuery.from(MiningKpi.class);
    final Join<MiningKpi, MiningScope> miningScopeJoin = kpiRoot.join("miningScope");
    final Join<MiningScope, MiningProcess> miningProcessJoin =
        miningScopeJoin.join("miningProcess");
    final SetJoin<MiningKpi, MiningKpiThreshold> thresholdJoin =
        kpiRoot.join(MiningKpi_.thresholds);
    final SetJoin<MiningKpiThreshold, MiningKpiAlert> alertJoin =
        thresholdJoin.join(MiningKpiThreshold_.alerts);

    final Predicate isAlertEnabled =
        criteriaBuilder.isTrue(alertJoin.get(MiningKpiAlert_.enabled));

    // countDistinct on the process join counts each process once, however many of its KPIs,
    // thresholds or enabled alerts there are.
    criteriaQuery.select(criteriaBuilder.countDistinct(miningProcessJoin)).where(isAlertEnabled);

    return getSession().createQuery(criteriaQuery).getResultStream()
        .findFirst()
        .orElse(0L);
  }

  @Override
  public Double getAverageNumberOfSubscribersForActiveKpiAlerts() {
    final CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    final CriteriaQuery<Double> criteriaQuery =  criteriaBuilder.createQuery(Double.class);
    final Root<MiningKpi> kpiRoot = criteriaQuery.from(MiningKpi.class);
    // The subquery collects ids of KPIs that have at least one enabled alert. The outer query
    // averages the subscriber collection size over those KPIs, and IN makes each KPI count once.
    // For example, KPIs with 2 and 4 subscribers give 3.0.
    final Subquery<Long> alertingKpis = criteriaQuery.subquery(Long.class);
    final Root<MiningKpi> alertingKpiRoot = alertingKpis.from(MiningKpi.class);
    final SetJoin<MiningKpi, MiningKpiThreshold> thresholdRoot =
        alertingKpiRoot.join(MiningKpi_.thresholds);
    final SetJoin<MiningKpiThreshold, MiningKpiAlert> alertRoot =
        thresholdRoot.join(MiningKpiThreshold_.alerts);

    final Expression<Integer> subscriberCount =
        criteriaBuilder.size(kpiRoot.get(MiningKpi_.subscribers));
    final Predicate isAlertEnabled =
        criteriaBuilder.isTrue(alertRoot.get(MiningKpiAlert_.enabled));

    alertingKpis.select(alertingKpiRoot.<Long>get("id")).where(isAlertEnabled);
    criteriaQuery.select(criteriaBuilder.avg(subscriberCount))
        .distinct(true)
        .where(kpiRoot.get("id").in(alertingKpis));

    // avg() yields null when no KPI qualifies. The null is filtered out, so the method returns 0.0
    // in that case.
    return getSession().createQuery(criteriaQuery).getResultStream()
        .filter(Objects::nonNull)
        .findFirst()
        .orElse(0.0);
  }

  @Override
  public List<MiningKpi> getAll() {
    // Plain select of every MiningKpi. The criteria builder comes from the entity manager while
    // the query runs on the session.
    final CriteriaBuilder criteriaBuilder = getEntityManager().getCriteriaBuilder();
    final CriteriaQuery<MiningKpi> getAllQuery = criteriaBuilder.createQuery(MiningKpi.class);
    final Root<MiningKpi> root = getAllQuery.from(MiningKpi.class);

    getAllQuery.select(root);

    return getSession().createQuery(getAllQuery).getResultList();
  }

  @Override
  public void updatePinning(Long kpiId, boolean isPinned) {
    // Bulk JPQL-style update of one row by id. It skips the persistence context, so MiningKpi
    // instances already loaded in the session keep their old pinned value. An unknown id updates
    // zero rows and raises no error.
    final CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    final CriteriaUpdate<MiningKpi> criteriaUpdate =
        criteriaBuilder.createCriteriaUpdate(MiningKpi.class);
    final Root<MiningKpi> root = criteriaUpdate.from(MiningKpi.class);

    criteriaUpdate.set(root.get("pinned"), isPinned);
    criteriaUpdate.where(criteriaBuilder.equal(root.get("id"), kpiId));

    getSession().createQuery(criteriaUpdate).executeUpdate();
  }

  @Override
  public List<MiningKpi> getPinnedMiningKpisByScopeId(Long scopeId) {
    final CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
    final CriteriaQuery<MiningKpi> criteriaQuery = criteriaBuilder.createQuery(MiningKpi.class);

    final Root<MiningKpi> rootJoin = criteriaQuery.from(MiningKpi.class);

    // Pinned KPIs of one scope. The scope id is reached through path navigation and ANDed with
    // pinned being true.
    criteriaQuery
        .select(rootJoin)
        .where(
            criteriaBuilder.and(criteriaBuilder.equal(rootJoin.get("miningScope").get("id"),
                scopeId)),
            criteriaBuilder.isTrue(rootJoin.get("pinned")));

    return getSession().createQuery(criteriaQuery).getResultList();
  }

  @Override
  public Map<Long, Long> getCountGroupedByScope(Long processId) {
    // Maps scope id to its KPI count for one process. Scopes without KPIs are absent from the map
    // because the join is inner.
    final CriteriaBuilder criteriaBuilder = this.getEntityManager().getCriteriaBuilder();
    CriteriaQuery<Object[]> query = criteriaBuilder.createQuery(Object[].class);
    Root<MiningKpi> kpiRoot = query.from(MiningKpi.class);
    Join<MiningKpi, MiningScope> scopeJoin = kpiRoot.join("miningScope",
        JoinType.INNER);

    query.where(
            criteriaBuilder.equal(scopeJoin.get(MiningScope_.miningProcess).get("id"), processId)
        )
        .multiselect(scopeJoin.get(MiningScope_.id), criteriaBuilder.count(kpiRoot))
        .groupBy(scopeJoin.get(MiningScope_.id));

    // Collectors.toMap throws on duplicate keys, and grouping by scope id ensures each key occurs
    // once.
    return this.getSession().createQuery(query)
        .stream()
        .collect(Collectors.toMap(r -> (Long) r[0], r -> (Long) r[1]));
  }
}
