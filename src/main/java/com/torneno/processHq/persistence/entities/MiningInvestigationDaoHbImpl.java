/*
 * Hibernate Criteria implementation of the investigation DAO. The page query runs two queries with
 * the same filters: a distinct-id count for the total, and a projection query joined to insights
 * and paged. It then collects the page's ids. The process and scope lookups join through scope
 * aliases, and updates go to the generic updateAll in batches of 100.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.common.paging.DataSubsetImpl;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;
import com.torneno.suiteapi.common.paging.DataSubset;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.type.cdt.value.ProcessMiningInvestigationGridProjection;

import java.util.List;
import java.util.stream.Collectors;

import org.hibernate.Criteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

public class MiningInvestigationDaoHbImpl extends GenericDaoHbImpl<MiningInvestigation, Long>
        implements MiningInvestigationDao {

    protected static final String INSIGHT_ALIAS_NAME = "insight";
    /**
     * Batch size handed to updateAll for each updateInvestigations call.
     */
    private static final int UPDATE_BATCH_SIZE = 100;
    private static final String PROCESS_ALIAS_NAME = "process";
    private static final String SCOPE_ALIAS_NAME = "scope";
    /**
     * Field initializers run after the superclass constructor, so getEntityName() can be used
     * here. The method reference fetches the session only when a projection query runs.
     */
    private final InvestigationGridProjection investigationGridProjection =
            new InvestigationGridProjection(this::getSession, getEntityName());

    public MiningInvestigationDaoHbImpl(DaoContext daoContext) {
        super(daoContext);
    }

    @Override
    public Class<? extends MiningInvestigation> getEntityClass() {
        return MiningInvestigation.class;
    }

    @Override
    public DataSubset<ProcessMiningInvestigationGridProjection, Long> getPageOfInvestigationProjections(
            final String logId, Long scopeId, PagingInfo pagingInfo, String searchTerm) {
        // A separate Criteria is used for the count because getTotalCount replaces its projection,
        // which would otherwise wipe out the grid projections.
        Criteria baseCountCriteria = getBaseCriteria();
        Criteria totalCriteria = buildCriteriaForPage(baseCountCriteria, logId, scopeId, searchTerm);
        int totalCount = getTotalCount(totalCriteria).intValue();
        List<ProcessMiningInvestigationGridProjection> investigations =
                investigationGridProjection.getInvestigationGridProjections(criteria -> {
                    Criteria dataCriteria = buildCriteriaForPage(criteria, logId, scopeId, searchTerm);
                    // A left outer join keeps investigations without insights. The alias must stay
                    // "insight" to match the count in Field.NUM_INSIGHTS. The count query has no
                    // such join, so joined rows cannot inflate the total.
                    dataCriteria.createAlias("insights", INSIGHT_ALIAS_NAME, JoinType.LEFT_OUTER_JOIN);
                    // Paging applies only to the data query, and the total counts every matching
                    // investigation.
                    addPagingInfo(dataCriteria, pagingInfo.toZeroBased(), false, false);
                });
        // Ids are collected in the same order as the page rows.
        List<Long> identifiers =
                investigations.stream().map(ProcessMiningInvestigationGridProjection::getId).collect(Collectors.toList());
        return new DataSubsetImpl<>(pagingInfo, totalCount, investigations, identifiers);
    }

    private Criteria getBaseCriteria() {
        return getSession().createCriteria(getEntityName());
    }

    /**
     * Both the count and the data query pass through here, so their restrictions stay identical
     * and the total matches the paged rows.
     */
    private Criteria buildCriteriaForPage(Criteria criteria, final String logId, Long scopeId, String searchTerm) {
        addSearchCriteria(criteria, logId, searchTerm);
        addScopeCriteria(criteria, scopeId);
        return criteria;
    }

    @Override
    public void updateInvestigations(List<MiningInvestigation> investigations) {
        super.updateAll(investigations, UPDATE_BATCH_SIZE);
    }

    @Override
    public List<MiningInvestigation> getAllInvestigationsForProcess(long miningProcessId) {
        Criteria criteria = getSession().createCriteria(getEntityName());
        // createAlias uses an inner join, so investigations lacking a scope or process are left
        // out.
        criteria = addScopeAndProcessJoins(criteria).add(Restrictions.eq(PROCESS_ALIAS_NAME + ".id", miningProcessId));
        return criteria.list();
    }

    @Override
    public List<MiningInvestigation> getAllInvestigationsForScope(long miningScopeId) {
        Criteria criteria = getSession().createCriteria(getEntityName());
        // Only the scope join is needed here, so investigations are matched by scope id alone.
        criteria = criteria
                .createAlias("miningScope", SCOPE_ALIAS_NAME)
                .add(Restrictions.eq(SCOPE_ALIAS_NAME + ".id", miningScopeId));
        return criteria.list();
    }

    private Criteria addScopeAndProcessJoins(Criteria criteria) {
        return criteria
                .createAlias("miningScope", SCOPE_ALIAS_NAME)
                .createAlias("miningScope.miningProcess", PROCESS_ALIAS_NAME);
    }

    private void addSearchCriteria(Criteria criteria, final String logId, String searchTerm) {
        // Creates the scope and process aliases itself, so it is applied once to a fresh Criteria.
        addScopeAndProcessJoins(criteria);
        criteria.add(Restrictions.eq(PROCESS_ALIAS_NAME + ".logId", logId));
        if (null != searchTerm && !searchTerm.isEmpty()) {
            // A case-insensitive substring match: "rev" matches "Invoice Review". A null or empty
            // term adds no filter.
            criteria.add(Restrictions.ilike("name", searchTerm, MatchMode.ANYWHERE));
        }
    }

    private void addScopeCriteria(Criteria criteria, Long scopeId) {
        if (scopeId != null) {
            // A null scopeId adds no restriction, so investigations from every scope of the log
            // are returned.
            criteria.add(Restrictions.eq("miningScope.id", scopeId));
        }
    }

    private Long getTotalCount(Criteria criteria) {
        // Counts distinct ids, so repeated rows for one investigation are counted once.
        criteria.setProjection(Projections.countDistinct(getIdentifierPropertyName()));
        return (Long) criteria.uniqueResult();
    }
}
