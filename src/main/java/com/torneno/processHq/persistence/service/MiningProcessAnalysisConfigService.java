/*
 * Declares storage and lookup of each process's analysis config, including resolving the default
 * scope id from a process id or a PM log id.
 */
package com.torneno.processHq.persistence.service;

import com.torneno.processHq.persistence.entities.MiningProcessAnalysisConfig;

import java.util.List;

public interface MiningProcessAnalysisConfigService {

  /**
   * ISO 4217 currency code constant; as an interface field it is implicitly public, static and
   * final.
   */
  public static final String DEFAULT_CURRENCY_ISO = "USD";

  public Long createConfig(MiningProcessAnalysisConfig config);

  public MiningProcessAnalysisConfig createOrUpdateConfig(MiningProcessAnalysisConfig processAnalysisConfig);

  public MiningProcessAnalysisConfig getConfig(Long id);

  public MiningProcessAnalysisConfig getConfigForProcess(Long processId);

  public Long getDefaultScopeIdForProcess(Long processId);

  public Long getDefaultScopeIdForProcessByPMLogId(String pmLogId);

  public void deleteAll();

  public List<Long> getAllDefaultScopeIds();
}
