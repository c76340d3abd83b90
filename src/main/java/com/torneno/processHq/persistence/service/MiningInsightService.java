/*
 * Declares persistence operations for mining insights. These cover creating and updating insights,
 * looking them up by id, log, scope, investigation, KPI or collab group, and resolving an
 * insight's scope or process. It also declares deletion singly, in bulk or by KPI, process or
 * scope, and list-shaped aggregates used for data metrics.
 */
package com.torneno.processHq.persistence.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.MiningScope;

import java.util.List;
import java.util.Map;

public interface MiningInsightService {

  MiningScope getScopeFromInsight(MiningInsight miningInsight);
  MiningProcess getProcessFromInsight(MiningInsight miningInsight);

  Long createInsight(MiningInsight miningInsight);

  void updateInsight(MiningInsight miningInsight);
  /**
   * Unlike updateInsight, the batch update declares InsufficientPrivilegesException, so callers
   * must handle a privilege failure.
   */
  void updateInsights(List<? extends MiningInsight> insights) throws InsufficientPrivilegesException;

  MiningInsight get(Long id);

  List<MiningInsight> getInsightsByLogId(String logId);

  List<MiningInsight> getInsightsByScopeId(Long scopeId);

  List<MiningInsight> getInsightsByInvestigationId(Long investigationId);

  MiningScope getScopeByInsightId(Long id);

  void delete(Long id);

  MiningInsight getInsightByCollabGroupId(Long groupId);

  void deleteAll();
  /**
   * These aggregate getters return bare lists of numbers with no keys, so each value carries no
   * indication of which insight it belongs to.
   */
  List<Double> getPotentialSavingsPerInsight();
  List<Long> getFindingsCountPerInsight();

  List<Long> getCommentsCountPerInsight();

  List<MiningInsight> getAllInsightsForDataMetrics();

  List<Long> getSnapshotImpactsForAllInsights();

  void updateDescription(Long id, String description);

  void deleteInsightsByKpi(Long customKpiId);
  void deleteInsightsByMiningProcess(Long miningProcessId);
  void deleteInsightsByScope(Long miningScopeId);

  List<MiningInsight> getInsightsByKpiId(Long customKpiId);

  /**
   * Returns a Map of Long counts for one process id; MiningKpiService declares a method with the
   * same signature.
   */
  Map<Long, Long> getCountGroupedByScope(Long processId);
}
