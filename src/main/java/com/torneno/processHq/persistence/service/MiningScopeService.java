/*
 * Declares scope persistence for mining processes. It covers creating scopes with or without a
 * notification, single and batch updates, listing all or pinned scopes as projections, and lookup
 * by id or by name within a process. It also declares name-uniqueness checks, deletion and
 * aggregate scope metrics.
 */
package com.torneno.processHq.persistence.service;

import com.torneno.processHq.monitoring.scope.MiningScopeMetricsStats;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.MiningScopeListProjection;

import java.util.List;

public interface MiningScopeService {
  /**
   * Both create variants return the new scope's id; they differ only in whether a notification is
   * part of creation.
   */
  public Long createScopeWithNotification(MiningScope scope);
  public Long createScope(MiningScope scope);

  public void updateScope(MiningScope scope);

  public List<MiningScopeListProjection> getAllScopesForProcess(Long miningProcessId);
  public List<MiningScopeListProjection> getPinnedScopesForProcess(Long miningProcessId);
  public MiningScope get(Long id);

  public MiningScope getScopeByName(Long processId, String name);

  public List<MiningScope> getScopesAndFiltersForProcess(Long miningProcessId);

  public void deleteAll();

  public void deleteScope(Long miningScopeId);

  /**
   * Checks uniqueness within a single process id, so the same name can exist under different
   * processes.
   */
  public boolean isScopeNameUnique(Long processId, String scopeName);
  public MiningScopeMetricsStats getScopeMetricsStats();

  public void updateScopes(List<MiningScope> miningScopes);
}
