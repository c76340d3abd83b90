/*
 * Gives callers access to each process's analysis configuration through
 * MiningProcessAnalysisConfigDao, with every method making exactly one DAO call and returning its
 * result. Create, create-or-update and the two getters carry a privilege annotation that uses a
 * checker based on the analysis config. The default-scope lookups and deleteAll carry
 * SkipAnnotationBasedSecurityCheck instead.
 */
package com.torneno.processHq.persistence.service;

import com.torneno.processHq.persistence.entities.MiningProcessAnalysisConfig;
import com.torneno.processHq.persistence.entities.MiningProcessAnalysisConfigDao;
import com.torneno.processHq.security.RequiresAnalystPrivilegesForProcess;
import com.torneno.processHq.security.RequiresViewerPrivilegesForProcess;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningProcessAnalysisConfig;
import com.torneno.security.securityCheckEnforcer.SkipAnnotationBasedSecurityCheck;

import java.util.List;

import javax.transaction.Transactional;

public class MiningProcessAnalysisConfigServiceImpl implements MiningProcessAnalysisConfigService {

  private final MiningProcessAnalysisConfigDao miningProcessAnalysisConfigDao;

  public MiningProcessAnalysisConfigServiceImpl(
      MiningProcessAnalysisConfigDao miningProcessAnalysisConfigDao) {

    this.miningProcessAnalysisConfigDao = miningProcessAnalysisConfigDao;
  }

  @Override
  @Transactional
  @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningProcessAnalysisConfig.class)
  public Long createConfig(MiningProcessAnalysisConfig miningProcessAnalysisConfig) {
    // Returns the id the DAO assigns to the new config.
    return miningProcessAnalysisConfigDao.create(miningProcessAnalysisConfig);
  }

  @Override
  @Transactional
  @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningProcessAnalysisConfig.class)
  public MiningProcessAnalysisConfig createOrUpdateConfig(
      MiningProcessAnalysisConfig miningProcessAnalysisConfig) {
    // Returns the entity the DAO hands back from createOrUpdate, not the argument passed in.
    return miningProcessAnalysisConfigDao.createOrUpdate(miningProcessAnalysisConfig);
  }

  @Override
  @Transactional
  @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningProcessAnalysisConfig.class)
  public MiningProcessAnalysisConfig getConfig(Long id) {
    // Looks up by the config's own id, not by process id.
    return miningProcessAnalysisConfigDao.get(id);
  }

  @Override
  @Transactional
  @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningProcessAnalysisConfig.class)
  public MiningProcessAnalysisConfig getConfigForProcess(Long processId) {
    // Looks up the config belonging to a process id, unlike getConfig, which takes the config id.
    return miningProcessAnalysisConfigDao.getMiningProcessAnalysisConfig(processId);
  }

  @Override
  @Transactional
  @SkipAnnotationBasedSecurityCheck
  public Long getDefaultScopeIdForProcess(Long processId) {
    // Returns only the default scope id for the process, not the whole config.
    return miningProcessAnalysisConfigDao.getDefaultScopeIdForProcess(processId);
  }

  @Transactional
  @SkipAnnotationBasedSecurityCheck
  public Long getDefaultScopeIdForProcessByPMLogId(String pmLogId) {
    // Same lookup as getDefaultScopeIdForProcess, but keyed by the string log id instead of the
    // numeric process id.
    return miningProcessAnalysisConfigDao.getDefaultScopeIdForProcessByPMLogId(pmLogId);
  }

  @Transactional
  @SkipAnnotationBasedSecurityCheck
  public void deleteAll() {
    miningProcessAnalysisConfigDao.deleteAll();
  }

  @Override
  @Transactional
  @SkipAnnotationBasedSecurityCheck
  public List<Long> getAllDefaultScopeIds() {
    // Returns the default scope ids across all processes in one list.
    return miningProcessAnalysisConfigDao.getAllDefaultScopeIds();
  }

}
