/*
 * Declares the MiningKpi data-access contract keyed by Long. It covers lookups by scope, process,
 * activity, activity sequence and name, plus pinning, alerting queries and count queries that
 * return bare numbers. As a SpringDao it also inherits the generic entity operations, and it
 * declares its own getAll returning the full KPI list.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.common.persistence.SpringDao;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

import java.util.List;
import java.util.Map;

/**
 * The annotations mark this interface as an authorization target whose methods require the
 * business-analyst system role, with system administrators also admitted.
 */
@AuthzTargetInterface
@RequiresRole(value = SystemRole.BUSINESS_ANALYSTS, allowForSysAdmins = true)
public interface MiningKpiDao extends SpringDao<MiningKpi, Long> {

  public List<MiningKpi> getMiningKpisByScopeId(Long scopeId);

  public List<MiningKpi> getMiningKpisByScopeIdAndActivity(Long scopeId, String activityName, Class<?> kpiType);

  public List<MiningKpi> getMiningKpisByScopeIdAndSequence(Long scopeId, String activityName, String nextActivityName,
          Class<?> kpiType);

  public List<Long> getCountOfPinnedKpisPerScope();

  public List<MiningKpi> getMiningKpisByProcessId(Long processId);

  public List<MiningKpi> getDefaultMiningKpisByProcessId(Long processId);

  public List<MiningKpi> getDefaultMiningKpisByScopeId(Long scopeId);

  public List<MiningKpi> getNonDefaultMiningKpisByNameAndScopeId(String kpiName, Long scopeId);

  public long getCountForEntityClass(Class<?> kpiType);

  List<Long> getCountGroupedByProcess();

  List<Long> getCountForEntityClassGroupedByProcess(Class<?> kpiType);

  List<Long> getCountOfCaseAttributeFiltersGroupedByKpi();

  List<Long> getCountOfCaseAttributeFiltersForKpiTypeGroupedByKpi(Class<?> kpiType);

  List<Long> getCountOfCaseAttributeFilterValues();

  public List<KpiWithParentScopeAndProcess> getKpisWithParentScopeAndProcess(String searchTerm);

  List<MiningKpi> getKpisForAlerting(Long processId);

  Long getCountOfKpisWithAlertingEnabled();

  Long getCountOfKpisWithAlertingEnabledForKpiType(Class<?> kpiType);

  Long getCountOfKpisWithThresholdsButNoAlerts(Class<?> kpiType);

  Long getCountOfProcessesWithActiveKpiAlerts();

  Double getAverageNumberOfSubscribersForActiveKpiAlerts();

  List<MiningKpi> getAll();

  void updatePinning(Long kpiId, boolean pinned);

  List<MiningKpi> getPinnedMiningKpisByScopeId(Long scopeId);

  Map<Long, Long> getCountGroupedByScope(Long processId);
}
