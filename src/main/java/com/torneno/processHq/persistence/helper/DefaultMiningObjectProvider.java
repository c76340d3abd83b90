/*
 * Declares how default mining objects are obtained: a default scope for a process, the default
 * KPIs for a scope, and a default analysis config for a process.
 */
package com.torneno.processHq.persistence.helper;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

import java.util.List;

/**
 * Helps provide default objects for various mining concepts.
 */
public interface DefaultMiningObjectProvider {
  MiningScope getOrCreateDefaultScopeForProcess(MiningProcess miningProcess) throws InsufficientPrivilegesException, ObjectNotFoundException;
  List<MiningKpi> getOrCreateDefaultKpisForScope(MiningScope miningScope);

  /**
   * Takes the process's default scope as an argument, so a caller needs that scope first, for
   * example from getOrCreateDefaultScopeForProcess.
   */
  void createDefaultProcessAnalysisConfig(MiningProcess miningProcess, MiningScope defaultProcessScope) throws InsufficientPrivilegesException;
}
