/*
 * Transactional service for analysis error configs: each method forwards one call to the injected
 * DAO and returns the DAO's result unchanged, so all persistence behaviour lives in the DAO. The
 * annotations on each method decide which process privilege, if any, is checked before the call
 * reaches the DAO.
 */
package com.torneno.processHq.persistence.service;

import com.torneno.processHq.persistence.entities.MiningAnalysisErrorConfig;
import com.torneno.processHq.persistence.entities.MiningProcessAnalysisErrorConfigDao;
import com.torneno.processHq.security.RequiresAnalystPrivilegesForProcess;
import com.torneno.processHq.security.RequiresViewerPrivilegesForProcess;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningAnalysisErrorConfig;
import com.torneno.security.securityCheckEnforcer.SkipAnnotationBasedSecurityCheck;

import java.util.List;

import javax.transaction.Transactional;

public class MiningProcessAnalysisErrorConfigServiceImpl implements MiningProcessAnalysisErrorConfigService {

    /**
     * This is the only state of the service; it is set once by the constructor and shared by every
     * method.
     */
    private final MiningProcessAnalysisErrorConfigDao miningProcessAnalysisErrorConfigDao;

    public MiningProcessAnalysisErrorConfigServiceImpl(MiningProcessAnalysisErrorConfigDao miningProcessAnalysisErrorConfigDao) {
        this.miningProcessAnalysisErrorConfigDao = miningProcessAnalysisErrorConfigDao;
    }

    /**
     * Writes need analyst privileges and reads only viewer privileges. Both are resolved by the
     * same checker from the error config.
     */
    @Transactional
    @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningAnalysisErrorConfig.class)
    public Long createConfig(final MiningAnalysisErrorConfig miningAnalysisErrorConfig) {
        return miningProcessAnalysisErrorConfigDao.create(miningAnalysisErrorConfig);
    }

    /**
     * Unlike createConfig, which returns the DAO's new id, this returns the entity object that the
     * DAO's createOrUpdate hands back.
     */
    @Transactional
    @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningAnalysisErrorConfig.class)
    public MiningAnalysisErrorConfig createOrUpdateConfig(MiningAnalysisErrorConfig miningAnalysisErrorConfig) {
        return miningProcessAnalysisErrorConfigDao.createOrUpdate(miningAnalysisErrorConfig);
    }

    @Override
    @Transactional
    @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningAnalysisErrorConfig.class)
    public List<MiningAnalysisErrorConfig> getConfigsForAnalysis(Long analysisConfigId) {
        return miningProcessAnalysisErrorConfigDao.getMiningProcessAnalysisErrorConfigs(analysisConfigId);
    }

    /**
     * Unlike the other three methods, this carries no process privilege annotation, so no
     * per-process check guards the bulk deletion.
     */
    @Transactional
    @SkipAnnotationBasedSecurityCheck
    public void deleteAll() {
        miningProcessAnalysisErrorConfigDao.deleteAll();
    }

}
