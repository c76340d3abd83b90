/*
 * Declares insight persistence, marked as requiring the business analysts role with sys admins
 * also allowed. Besides the generic Long-keyed operations, it offers lookups by log, scope,
 * investigation, KPI and comment group, bulk deletes by KPI, mining process and scope, and
 * per-insight aggregate lists.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.common.persistence.SpringDao;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

import java.util.List;
import java.util.Map;

@AuthzTargetInterface
@RequiresRole(value = SystemRole.BUSINESS_ANALYSTS, allowForSysAdmins = true)
public interface MiningInsightDao extends SpringDao<MiningInsight,Long> {
  List<MiningInsight> getAllInsightsForDataMetrics();
  void updateInsights(List<MiningInsight> insights);
  List<MiningInsight> getInsightsByLogId(String logId);
  List<MiningInsight> getInsightsByScopeId(Long scopeId);
  List<MiningInsight> getInsightsByInvestigationId(Long investigationId);
  MiningInsight getInsightByCollabGroupId(Long groupId);
  /**
   * These four aggregate methods take no arguments and return bare values with no insight ids
   * attached, so the return value alone cannot tie an entry to its insight.
   */
  List<Double> getPotentialSavingsPerInsight();
  List<Long> getFindingsCountPerInsight();
  List<Long> getCommentsCountPerInsight();
  List<Long> getSnapshotImpactsForAllInsights();
  void updateDescription(Long insightId, String description);
  void deleteInsightsByKpi(Long kpiId);
  void deleteInsightsByMiningProcess(Long miningProcessId);
  void deleteInsightsByScope(Long scopeId);
  List<MiningInsight> getInsightsByKpiId(Long kpiId);
  Map<Long, Long> getCountGroupedByScope(Long processId);
}
