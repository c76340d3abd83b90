/*
 * Declares persistence operations for mining KPIs. These cover CRUD, lookups by scope, process,
 * activity, activity sequence or name, and pinning and default-KPI queries. It also declares a set
 * of counts and averages, some narrowed to one KPI type by a Class<?> argument, which cover
 * case-attribute filters, alerting, thresholds and subscribers. Deleting by process id is the only
 * method that declares InsufficientPrivilegesException.
 */
package com.torneno.processHq.persistence.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.processHq.persistence.entities.KpiWithParentScopeAndProcess;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

import java.util.List;
import java.util.Map;

public interface MiningKpiService {

  Long create(MiningKpi obj);
  void update(MiningKpi obj);
  MiningKpi get(Long id);
  List<MiningKpi> getMiningKpisByScopeId(Long scopeId);
  /**
   * kpiTypeClass restricts the result to one KPI type; the sequence variant below takes a from and
   * to activity pair in place of a single activity.
   */
  List<MiningKpi> getMiningKpisByScopeIdAndActivity(Long scopeId, String activity, Class<?> kpiTypeClass);
  List<MiningKpi> getMiningKpisByScopeIdAndSequence(Long scopeId, String fromActivity, String toActivity, Class<?> kpiTypeClass);
  List<Long> getCountOfPinnedKpisPerScope();
  List<MiningKpi> getMiningKpisByProcessId(Long processId);
  List<MiningKpi> getDefaultKpisByProcessId(Long processId);
  List<MiningKpi> getDefaultKpisByScopeId(Long scopeId);

  void deleteKpisByProcessId(Long processId) throws InsufficientPrivilegesException;

  void delete(Long id);

  void deleteAll();
  List<MiningKpi> getNonDefaultMiningKpisByNameAndScopeId(String kpiName, Long scopeId);

  /**
   * Returns a primitive long, while the alerting counts further down return a boxed Long and the
   * average returns a boxed Double.
   */
  long getCount(Class<?> kpiTypeClass);
  List<Long> getCountGroupedByProcess();
  List<Long> getCountForEntityClassGroupedByProcess(Class<?> kpiTypeClass);
  List<Long> getCountOfCaseAttributeFiltersGroupedByKpi();
  List<Long> getCountOfCaseAttributeFiltersForKpiTypeGroupedByKpi(Class<?> kpiTypeClass);
  List<Long> getCountOfCaseAttributeFilterValues();
  Map<Long, Long> getCountGroupedByScope(Long processId);
  List<KpiWithParentScopeAndProcess> getKpisWithParentScopeAndProcess(String searchTerm);

  /**
   * KPIs of the process that have an enabled alert and subscribers.
   */
  List<MiningKpi> getKpisForAlerting(Long processId);
  Long getCountOfKpisWithAlertingEnabled();
  Long getCountOfKpisWithAlertingEnabledForKpiType(Class<?> kpiTypeClass);
  /**
   * Takes a KPI type class, so the count covers only KPIs of that type that have thresholds but no
   * alerts.
   */
  Long getCountOfKpisWithThresholdsButNoAlerts(Class<?> customKpiType);
  Long getCountOfProcessesWithActiveKpiAlerts();
  Double getAverageNumberOfSubscribersForActiveKpiAlerts();

  /**
   * Sets the pinned flag of one KPI by id; pinned KPIs are then read back per scope with
   * getPinnedMiningKpisByScopeId.
   */
  void updatePinning(Long kpiId, boolean isPinned);

  List<MiningKpi> getPinnedMiningKpisByScopeId(Long scopeId);
}
