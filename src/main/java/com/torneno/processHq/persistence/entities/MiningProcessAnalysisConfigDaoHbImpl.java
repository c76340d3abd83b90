/*
 * Looks up MiningProcessAnalysisConfig rows with legacy Hibernate Criteria by joining to the
 * miningProcess association under the alias process. The two default-scope lookups share one
 * helper that differs only in which process column it matches, id or logId.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class MiningProcessAnalysisConfigDaoHbImpl extends GenericDaoHbImpl<MiningProcessAnalysisConfig, Long> implements
    MiningProcessAnalysisConfigDao {

  private static final String MINING_PROCESS_ALIAS = "process";
  private static final String DEFAULT_SCOPE_ALIAS = "scope";

  public MiningProcessAnalysisConfigDaoHbImpl(DaoContext daoContext) {
    super(daoContext);
  }

  @Override
  public Class<? extends MiningProcessAnalysisConfig> getEntityClass() {
    return MiningProcessAnalysisConfig.class;
  }

  @Override
  public MiningProcessAnalysisConfig getMiningProcessAnalysisConfig(Long miningProcessId) {
    Criteria criteria = getSession().createCriteria(
        getEntityName()
    );
    // If several configs reference the same process, the first row returned wins; an empty result
    // gives null.
    criteria = criteria.createAlias("miningProcess", MINING_PROCESS_ALIAS)
        .add(Restrictions.eq(MINING_PROCESS_ALIAS + "." + "id", miningProcessId));
    List<MiningProcessAnalysisConfig> miningProcessAnalysisConfigs = criteria.list();

    if (!miningProcessAnalysisConfigs.isEmpty()) {
      return miningProcessAnalysisConfigs.get(0);
    }
    // No mining process analysis config found for this miningProcessId.
    return null;
  }

  @Override
  public Long getDefaultScopeIdForProcess(Long processId) {
    return getDefaultScopeIdHelper(processId, "id");
  }

  @Override
  public Long getDefaultScopeIdForProcessByPMLogId(String pmLogId) {
    return getDefaultScopeIdHelper(pmLogId, "logId");
  }

  /**
   * Projects the defaultScope association, so the row value is a MiningScope entity whose id is
   * returned. uniqueResult throws when more than one config matches. No match, or a config with no
   * default scope, yields 0 rather than null.
   */
  private Long getDefaultScopeIdHelper(Object miningProcessColValue, String miningProcessColName) {
    Projection scopeIdProjection = Projections.projectionList().add(Projections.property("defaultScope"));
    Criteria criteria = getSession().createCriteria(getEntityName())
        .createAlias("miningProcess", MINING_PROCESS_ALIAS)
        .add(Restrictions.eq(MINING_PROCESS_ALIAS + "." + miningProcessColName, miningProcessColValue))
        .setProjection(scopeIdProjection);
    Object result = criteria.uniqueResult();
    return result==null ? 0L:((MiningScope) result).getId();
  }
  @Override
  public List<Long> getAllDefaultScopeIds() {
    // createAlias is an inner join, so configs without a default scope add nothing; the list has
    // one scope id per remaining config.
    Criteria criteria = getSession().createCriteria(
            getEntityName()
     ).createAlias("defaultScope", DEFAULT_SCOPE_ALIAS)
      .setProjection(Projections.property(DEFAULT_SCOPE_ALIAS + "." + "id"));
    return criteria.list();
  }

}
