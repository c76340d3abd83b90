/*
 * Declares the persistence contract for analysis error configs, which are created, created or
 * updated, listed per analysis config id, and bulk-deleted.
 */
package com.torneno.processHq.persistence.service;

import com.torneno.processHq.persistence.entities.MiningAnalysisErrorConfig;

import java.util.List;

public interface MiningProcessAnalysisErrorConfigService {

  public Long createConfig(MiningAnalysisErrorConfig miningAnalysisErrorConfig);

  /**
   * Unlike createConfig, which returns a Long id, this returns the config object itself.
   */
  public MiningAnalysisErrorConfig createOrUpdateConfig(MiningAnalysisErrorConfig config);

  /**
   * Returns every error config tied to one analysis config id.
   */
  public List<MiningAnalysisErrorConfig> getConfigsForAnalysis(Long miningProcessAnalysisConfigId);

  public void deleteAll();
}
