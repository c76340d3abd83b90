/*
 * Implements the mining scope queries with the JPA Criteria API on top of the generic Hibernate
 * DAO base class. Scope lookups filter on the owning process's id through getProcessIdFilter, and
 * name lookups compare upper-cased names so matching ignores case. getFilterCountsPerScope is the
 * most involved query: it starts from filter groups, left-joins categorical attribute filters for
 * a count and a value total, and adds correlated subqueries for the other filter kinds. The
 * subquery helpers all register their subqueries on the same outer query, and each result is
 * coalesced to 0 so that every FilterCounts argument is a non-null Long.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcess_;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.ParameterExpression;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

public class MiningScopeDaoHbImpl extends GenericDaoHbImpl<MiningScope, Long> implements MiningScopeDao {
    /**
     * Batch size handed to the inherited updateAll by updateScopes.
     */
    private static final int UPDATE_BATCH_SIZE = 100;

    public MiningScopeDaoHbImpl(DaoContext daoContext) {
        super(daoContext);
    }

    /**
     * Tells the generic base class which entity type it manages.
     */
    public Class<? extends MiningScope> getEntityClass() {
        return MiningScope.class;
    }

    @Override
    public List<MiningScopeListProjection> getAllScopesForProcess(Long processId, Long defaultScopeId) {
        // Both list methods share one query builder, and only the pinned flag passed to it
        // differs.
        return getMiningScopeListProjections(processId, defaultScopeId, false);
    }

    @Override
    public List<MiningScopeListProjection> getPinnedScopesForProcess(Long processId, Long defaultScopeId) {
        return getMiningScopeListProjections(processId, defaultScopeId, true);
    }

    @Override
    public List<MiningScope> getScopesAndFiltersForProcess(Long processId) {
        CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
        CriteriaQuery<MiningScope> query = criteriaBuilder.createQuery(MiningScope.class);
        Root<MiningScope> miningScopeRoot = query.from(MiningScope.class);
        // Newest first: the most recently modified scope comes first in the result.
        query
            .where(getProcessIdFilter(processId, criteriaBuilder, miningScopeRoot))
            .orderBy(criteriaBuilder.desc(miningScopeRoot.get(MiningScope_.modifyTs)));
        return getEntityManager().createQuery(query).getResultList();
    }

    @Override
    public MiningScope getScopeByName(Long processId, String scopeName) {
        CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
        CriteriaQuery<MiningScope> query = criteriaBuilder.createQuery(MiningScope.class);
        Root<MiningScope> miningScopeRoot = query.from(MiningScope.class);
        // Binding the name as a parameter keeps it out of the query text, and upper() on both
        // sides makes "Main" match a stored "MAIN".
        ParameterExpression<String> scopeNameParameter = criteriaBuilder.parameter(String.class);
        query
            .where(
                criteriaBuilder.and(
                    getProcessIdFilter(processId, criteriaBuilder, miningScopeRoot),
                    criteriaBuilder.equal(
                        criteriaBuilder.upper(miningScopeRoot.get(MiningScope_.name)),
                        criteriaBuilder.upper(scopeNameParameter)
                    )
                )
            );
        // If several scopes differ only by letter case, findFirst returns whichever row the
        // database yields first; no match returns null.
        return getEntityManager()
            .createQuery(query)
            .setParameter(scopeNameParameter, scopeName)
            .getResultStream()
            .findFirst()
            .orElse(null);
    }

    @Override
    public boolean isScopeNameUnique(Long processId, String scopeName) {
        CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
        CriteriaQuery<Long> query = criteriaBuilder.createQuery(Long.class);
        Root<MiningScope> miningScopeRoot = query.from(MiningScope.class);
        ParameterExpression<String> scopeNameParameter = criteriaBuilder.parameter(String.class);
        // Counts scopes in the process whose name matches ignoring case, using the same comparison
        // as getScopeByName.
        query
            .select(criteriaBuilder.count(miningScopeRoot))
            .where(criteriaBuilder.and(
                    getProcessIdFilter(processId, criteriaBuilder, miningScopeRoot),
                    criteriaBuilder.equal(
                        criteriaBuilder.upper(miningScopeRoot.get(MiningScope_.name)),
                        criteriaBuilder.upper(scopeNameParameter)
                    )
            ));
        Long result = getEntityManager()
                .createQuery(query)
                .setParameter(scopeNameParameter, scopeName)
                .getResultStream()
                .findFirst()
                .orElse(null);
        // A COUNT query yields one row, so null is only a guard; the name is unique only when no
        // scope in the process matches, e.g. count 1 returns false.
        return result == null || result == 0;
    }

    @Override
    public int getCountOfInvalidScopes() {
        CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
        CriteriaQuery<Long> query = criteriaBuilder.createQuery(Long.class);
        Root<MiningScope> miningScopeRoot = query.from(MiningScope.class);
        query
            .select(criteriaBuilder.count(miningScopeRoot))
            .where(criteriaBuilder.isTrue(miningScopeRoot.get(MiningScope_.invalid)));

        // With no invalid scopes the count is 0 and so is the result; orElse(0L) only covers an
        // empty result stream.
        Long result = getEntityManager()
            .createQuery(query)
            .getResultStream()
            .findFirst()
            .orElse(0L);
        return result.intValue();
    }

    @Override
    public void updateScopes(List<MiningScope> scopes) {
        // Delegates to the base class, passing UPDATE_BATCH_SIZE of 100.
        super.updateAll(scopes, UPDATE_BATCH_SIZE);
    }

    @Override
    public List<Integer> getCountOfScopesPerProcess() {
        CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
        CriteriaQuery<Long> query = criteriaBuilder.createQuery(Long.class);
        Root<MiningScope> miningScopeRoot = query.from(MiningScope.class);
        // An inner join, so only processes that own at least one scope produce a group.
        Join<MiningScope, MiningProcess> process = miningScopeRoot.join(MiningScope_.miningProcess);
        query
            .select(criteriaBuilder.count(miningScopeRoot))
            .groupBy(process.get(MiningProcess_.id));
        List<Long> resultList = getEntityManager().createQuery(query).getResultList();
        // Yields one count per process with no process ids and no ORDER BY, so the entries only
        // give the distribution of counts, in database order; e.g. processes with 3 and 1 scopes
        // give [3, 1] or [1, 3].
        return resultList.stream().map(Long::intValue).toList();
    }

    @Override
    public List<FilterCounts> getFilterCountsPerScope(List<Long> defaultScopeIds) {
        CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
        CriteriaQuery<FilterCounts> query = criteriaBuilder.createQuery(FilterCounts.class);
        Root<MiningFilterGroup> miningFilterGroupRoot = query.from(MiningFilterGroup.class);
        Join<MiningFilterGroup, MiningScope> miningScope = miningFilterGroupRoot.join(MiningFilterGroup_.miningScope);
        // Filter groups of the listed default scopes are left out of the statistics.
        Predicate notADefaultScope = miningScope.get(MiningScope_.id).in(defaultScopeIds).not();

        // select MiningFilterGroup.CategoricalAttributeFilter, AttributeFilter.numberOfValues
        Join<MiningFilterGroup, MiningCategoricalAttributeFilter> attributeFilterJoin = miningFilterGroupRoot.join(MiningFilterGroup_.categoricalAttributeFilters, JoinType.LEFT);
        // The argument order must match the Long constructor of FilterCounts; the subqueries are
        // correlated to the filter group root rather than joined, so their counts are not
        // multiplied by the attribute filter rows. Example: a group with attribute filters holding
        // 3 and 5 values and 4 activity filters gives attributeFilterCount 2,
        // attributeFilterValueCount 8 and activityFilterCount 4.
        query.multiselect(
                getAttributeFilterCount(criteriaBuilder, attributeFilterJoin),
                getAttributeFilterValuesSum(criteriaBuilder, attributeFilterJoin),
                getActivityFilterCount(query, criteriaBuilder, miningFilterGroupRoot),
                getMergedActivityFilterCount(query, criteriaBuilder, miningFilterGroupRoot),
                getSequenceFilterCount(Directness.DIRECT, query, criteriaBuilder, miningFilterGroupRoot),
                getSequenceFilterCount(Directness.INDIRECT, query, criteriaBuilder, miningFilterGroupRoot),
                getDurationFilterCount(query, criteriaBuilder, miningFilterGroupRoot)
                )
            .where(notADefaultScope)
            .groupBy(miningFilterGroupRoot.get(MiningFilterGroup_.id));
        return getSession().createQuery(query).getResultList();
    }

    /**
     * Builds the list projection for one process; onlyPinned adds the pinned condition on top of
     * the process filter.
     */
    private List<MiningScopeListProjection> getMiningScopeListProjections(Long processId, Long defaultScopeId, boolean onlyPinned) {
        CriteriaBuilder criteriaBuilder = getSession().getCriteriaBuilder();
        CriteriaQuery<MiningScopeListProjection> query = criteriaBuilder.createQuery(MiningScopeListProjection.class);
        Root<MiningScope> miningScopeRoot = query.from(MiningScope.class);
        Path<Long> scopeId = miningScopeRoot.get(MiningScope_.id);
        // Column order must line up with a MiningScopeListProjection constructor: id, name,
        // modifyTs, is-default flag, invalid, pinned.
        query.multiselect(scopeId,
                miningScopeRoot.get(MiningScope_.name),
                miningScopeRoot.get(MiningScope_.modifyTs),
                criteriaBuilder.equal(scopeId, defaultScopeId),
                miningScopeRoot.get(MiningScope_.invalid),
                miningScopeRoot.get(MiningScope_.pinned)
        ).where(
            onlyPinned
                ? criteriaBuilder.and(
                    getProcessIdFilter(processId, criteriaBuilder, miningScopeRoot),
                    criteriaBuilder.isTrue(miningScopeRoot.get(MiningScope_.pinned))
                )
                : getProcessIdFilter(processId, criteriaBuilder, miningScopeRoot)
        );
        return getEntityManager().createQuery(query).getResultList();
    }

    private static Expression<Long> getAttributeFilterCount(CriteriaBuilder criteriaBuilder, Join<MiningFilterGroup, MiningCategoricalAttributeFilter> attributeFilterJoin) {
        // Distinct filter ids, so a group's attribute filter is counted once per id within the
        // group.
        return criteriaBuilder.countDistinct(attributeFilterJoin.get(MiningCategoricalAttributeFilter_.id));
    }

    private static Expression<Long> getAttributeFilterValuesSum(CriteriaBuilder criteriaBuilder, Join<MiningFilterGroup, MiningCategoricalAttributeFilter> attributeFilterJoin) {
        // Null numberOfValues counts as 0, so a filter without a value count adds nothing to the
        // total instead of nulling the sum.
        return criteriaBuilder.sum(criteriaBuilder.coalesce(attributeFilterJoin.get(MiningCategoricalAttributeFilter_.numberOfValues),0L));
    }

    /**
     * Correlated subquery counting the activity filters that belong to the outer filter group;
     * COUNT returns 0 for none, and coalesce maps any null to 0 as well.
     */
    private static Expression<Long> getActivityFilterCount(CriteriaQuery<FilterCounts> query, CriteriaBuilder criteriaBuilder, Root<MiningFilterGroup> filterGroup) {
        Subquery<Long> subquery = query.subquery(Long.class);
        Root<MiningActivityFilter> activityFilterRoot = subquery.from(MiningActivityFilter.class);
        subquery
            .select(criteriaBuilder.count(
                activityFilterRoot.get(MiningActivityFilter_.id)
            ))
            .where(
                criteriaBuilder.equal(activityFilterRoot.get(MiningActivityFilter_.filterGroup), filterGroup)
            );
        return criteriaBuilder.coalesce(subquery.getSelection(), 0L);
    }

    /**
     * Counts distinct creation timestamps rather than ids, so activity filters created with the
     * same timestamp count as one merged filter; e.g. three filters, two sharing a createdTs, give
     * 2.
     */
    private static Expression<Long> getMergedActivityFilterCount(CriteriaQuery<FilterCounts> query, CriteriaBuilder criteriaBuilder, Root<MiningFilterGroup> filterGroup) {
        Subquery<Long> subquery = query.subquery(Long.class);
        Root<MiningActivityFilter> activityFilterRoot = subquery.from(MiningActivityFilter.class);
        subquery
                .select(criteriaBuilder.countDistinct(
                        activityFilterRoot.get(MiningActivityFilter_.createdTs)
                ))
                .where(
                        criteriaBuilder.equal(activityFilterRoot.get(MiningActivityFilter_.filterGroup), filterGroup)
                );
        return criteriaBuilder.coalesce(subquery.getSelection(), 0L);
    }

    /**
     * Selects which sequence filters getSequenceFilterCount counts.
     */
    private enum Directness { DIRECT, INDIRECT }

    private static Expression<Long> getSequenceFilterCount(
            Directness directness,
            CriteriaQuery<FilterCounts> query,
            CriteriaBuilder criteriaBuilder,
            Root<MiningFilterGroup> filterGroup) {
        Subquery<Long> subquery = query.subquery(Long.class);
        Root<MiningSequenceFilter> sequenceFilterRoot = subquery.from(MiningSequenceFilter.class);
        subquery
            .select(criteriaBuilder.count(
                sequenceFilterRoot.get(MiningSequenceFilter_.id)
            ))
            .where(
                criteriaBuilder.equal(sequenceFilterRoot.get(MiningSequenceFilter_.filterGroup), filterGroup),
                criteriaBuilder.equal(sequenceFilterRoot.get("isDirect"), directness == Directness.DIRECT)
            );
        return criteriaBuilder.coalesce(subquery.getSelection(), 0L);
    }

    /**
     * Same shape as the activity count, applied to duration filters of the outer group.
     */
    private static Expression<Long> getDurationFilterCount(CriteriaQuery<FilterCounts> query, CriteriaBuilder criteriaBuilder, Root<MiningFilterGroup> filterGroup) {
        Subquery<Long> subquery = query.subquery(Long.class);
        Root<MiningDurationFilter> durationFilterRoot = subquery.from(MiningDurationFilter.class);
        subquery
            .select(criteriaBuilder.count(
                durationFilterRoot.get(MiningDurationFilter_.id)
            ))
            .where(
                criteriaBuilder.equal(durationFilterRoot.get(MiningDurationFilter_.filterGroup), filterGroup)
            );
        return criteriaBuilder.coalesce(subquery.getSelection(), 0L);
    }

    /**
     * Navigates the miningProcess association to its id, so callers need no explicit join; the
     * predicate is rebuilt on each call for the given root.
     */
    private static Predicate getProcessIdFilter(Long processId, CriteriaBuilder criteriaBuilder, Root<MiningScope> miningScopeRoot) {
        return criteriaBuilder.equal(
            miningScopeRoot.get(MiningScope_.miningProcess).get(MiningProcess_.id),
            processId);
    }
}
