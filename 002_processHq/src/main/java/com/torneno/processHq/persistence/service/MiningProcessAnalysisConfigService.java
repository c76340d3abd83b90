package com.torneno.processHq.persistence.service;

import com.torneno.processHq.persistence.entities.MiningProcessAnalysisConfig;

/**
 * Persistence for mining process analysis configs. getConfigForProcess looks a config up by mining
 * process id rather than by its own id, and createOrUpdateConfig returns the stored config.
 */
public interface MiningProcessAnalysisConfigService {

  /**
   * Persist a mining process analysis config to the database
   */
  Long createConfig(MiningProcessAnalysisConfig miningProcessAnalysisConfig);

  /**
   * Create or update the mining process analysis config in the database
   */
  MiningProcessAnalysisConfig createOrUpdateConfig(MiningProcessAnalysisConfig miningProcessAnalysisConfig);

  /**
   * Retrieve the mining process analysis config by id
   */
  MiningProcessAnalysisConfig getConfig(Long id);

  /**
   * Retrieves the mining process analysis config for the given process
   */
  MiningProcessAnalysisConfig getConfigForProcess(Long miningProcessId);

  /**
   * Delete all mining process analysis configs
   */
  void deleteAll();
}
