/*
 * Looks up the error configs that belong to one mining process analysis config, using the older
 * Hibernate Criteria API on top of the generic DAO base for MiningAnalysisErrorConfig.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class MiningProcessAnalysisErrorConfigDaoHbImpl extends GenericDaoHbImpl<MiningAnalysisErrorConfig, Long>
    implements MiningProcessAnalysisErrorConfigDao {

  private static final String MINING_ANALYSIS_CONFIG_ALIAS = "analysis";

  public MiningProcessAnalysisErrorConfigDaoHbImpl(DaoContext daoContext) {
    super(daoContext);
  }

  /**
   * Overrides the generic base's entity type with MiningAnalysisErrorConfig.
   */
  @Override
  public Class<? extends MiningAnalysisErrorConfig> getEntityClass() {
    return MiningAnalysisErrorConfig.class;
  }

  @Override
  public List<MiningAnalysisErrorConfig> getMiningProcessAnalysisErrorConfigs(Long miningProcessAnalysisConfigId) {
    Criteria criteria = getSession().createCriteria(
        getEntityName()
    );
    // fkEq compares the foreign key column directly, so no join is needed. When nothing matches,
    // the result is an empty list.
    criteria
        .add(Restrictions.fkEq("miningProcessAnalysisConfig",
            miningProcessAnalysisConfigId));
    // No order is added to the criteria, so the list comes back in no fixed order. The raw list is
    // returned as a typed list without a checked cast.
    return criteria.list();
  }
}
