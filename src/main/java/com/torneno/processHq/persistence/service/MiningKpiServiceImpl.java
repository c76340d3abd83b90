/*
 * Wraps MiningKpiDao so callers can create, read, update and delete KPIs and fetch usage counts,
 * with each public method carrying either a process privilege annotation tied to a security
 * checker class or SkipAnnotationBasedSecurityCheck. Most methods pass their arguments straight to
 * one DAO call and return its result. create first rejects a name already held by a non-default
 * KPI in the same scope. The bulk deletes unlink every KPI from its filter group on both sides and
 * flush before the DAO removes the rows. The cross-process search narrows default KPIs by their
 * display name in the caller's locale, then keeps only rows whose process the caller may view,
 * checking each process once.
 */
package com.torneno.processHq.persistence.service;

import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.persistence.entities.KpiWithParentScopeAndProcess;
import com.torneno.processHq.persistence.entities.MiningKpiDao;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.security.RequiresAnalystPrivilegesForProcess;
import com.torneno.processHq.security.RequiresViewerPrivilegesForProcess;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningKpi;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningKpiId;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByProcessId;
import com.torneno.security.acl.Roles;
import com.torneno.security.securityCheckEnforcer.SkipAnnotationBasedSecurityCheck;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiningKpiServiceImpl implements MiningKpiService {

  private static final Logger LOG = LoggerFactory.getLogger(MiningKpiServiceImpl.class);

  private final MiningKpiDao miningKpiDao;
  /**
   * Used only to decide, per process, whether search results stay visible to the current user.
   */
  private final MiningProcessSecurityService miningProcessSecurityService;
  /**
   * Used only to get the display name of default KPIs during search filtering.
   */
  private final CustomKpiDtoConverter customKpiDtoConverter;
  /**
   * Supplies the current user's locale for case-insensitive matching in search.
   */
  private final ServiceContextProvider serviceContextProvider;

  public MiningKpiServiceImpl(MiningKpiDao miningKpiDao,
      MiningProcessSecurityService miningProcessSecurityService,
      CustomKpiDtoConverter customKpiDtoConverter,
      ServiceContextProvider serviceContextProvider) {

    this.miningKpiDao = miningKpiDao;
    this.miningProcessSecurityService = miningProcessSecurityService;
    this.customKpiDtoConverter = customKpiDtoConverter;
    this.serviceContextProvider = serviceContextProvider;
  }

  @Override
  @Transactional
  @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningKpi.class)
  public Long create(MiningKpi miningKpi) {
    // Looks up non-default KPIs with the same name and scope id, and any match rejects the create.
    // A name that matches only a default KPI does not block it. The KPI must have a scope set, or
    // getMiningScope().getId() throws a NullPointerException.
    List<MiningKpi> miningKpiByNameAndScopeId = miningKpiDao.getNonDefaultMiningKpisByNameAndScopeId(
        miningKpi.getName(), miningKpi.getMiningScope().getId());
    if (!miningKpiByNameAndScopeId.isEmpty()) {
      throw new AppianRuntimeException(ErrorCode.PROCESS_HQ_MINING_KPI_DUPLICATE_NAME);
    }
    // Returns the id the DAO reports for the stored KPI.
    return miningKpiDao.create(miningKpi);
  }

  @Override
  @Transactional
  @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningKpi.class)
  public void update(MiningKpi miningKpi) {
    miningKpiDao.update(miningKpi);
  }

  @Override
  @Transactional
  @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningKpi.class)
  public MiningKpi get(Long id) {
    return miningKpiDao.get(id);
  }

  @Override
  @Transactional
  @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningKpi.class)
  public List<MiningKpi> getMiningKpisByScopeId(Long scopeId) {
    return miningKpiDao.getMiningKpisByScopeId(scopeId);
  }

  @Override
  @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningKpi.class)
  public List<MiningKpi> getMiningKpisByScopeIdAndActivity(
      Long scopeId, String activity, Class<?> kpiTypeClass) {

    return miningKpiDao.getMiningKpisByScopeIdAndActivity(scopeId, activity, kpiTypeClass);
  }

  @Override
  @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningKpi.class)
  public List<MiningKpi> getMiningKpisByScopeIdAndSequence(
      Long scopeId, String fromActivity, String toActivity, Class<?> kpiTypeClass) {

    return miningKpiDao.getMiningKpisByScopeIdAndSequence(scopeId, fromActivity, toActivity, kpiTypeClass);
  }

  @Override
  @SkipAnnotationBasedSecurityCheck
  public List<Long> getCountOfPinnedKpisPerScope() {
    return miningKpiDao.getCountOfPinnedKpisPerScope();
  }

  @Override
  @Transactional
  @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningKpi.class)
  public List<MiningKpi> getMiningKpisByProcessId(Long processId) {
    return miningKpiDao.getMiningKpisByProcessId(processId);
  }

  @Override
  @Transactional
  @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningKpi.class)
  public List<MiningKpi> getDefaultKpisByProcessId(Long processId) {
    return miningKpiDao.getDefaultMiningKpisByProcessId(processId);
  }

  @Override
  @Transactional
  @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningKpi.class)
  public List<MiningKpi> getDefaultKpisByScopeId(Long scopeId) {
    return miningKpiDao.getDefaultMiningKpisByScopeId(scopeId);
  }

  @Override
  @Transactional
  @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByProcessId.class, allowDataStewards = true)
  public void deleteKpisByProcessId(Long processId) {
    // Loads the process's KPIs once and uses the same list both to collect ids and to unlink
    // filter groups. If the process has no KPIs, an empty id set reaches the DAO and a flush still
    // runs.
    List<MiningKpi> miningKpisByProcessId = miningKpiDao.getMiningKpisByProcessId(processId);

    Set<Long> processKpiIds = miningKpisByProcessId.stream()
        .map(MiningKpi::getId)
        .collect(Collectors.toSet());
    // Unlinking and flushing come before the delete, so the cleared filter-group links are written
    // to the database before the KPI rows are removed.
    clearKpiFilterGroups(miningKpisByProcessId);
    miningKpiDao.delete(processKpiIds);
  }

  @Override
  @Transactional
  @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningKpiId.class)
  public void delete(Long id) {
    miningKpiDao.delete(id);
  }

  @Transactional
  @SkipAnnotationBasedSecurityCheck
  public void deleteAll() {
    // Every KPI is loaded so its filter group can be unlinked and flushed before the DAO's bulk
    // delete runs.
    List<MiningKpi> allKpis = miningKpiDao.getAll();
    clearKpiFilterGroups(allKpis);
    miningKpiDao.deleteAll();
  }

  @Override
  @Transactional
  @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningKpi.class)
  public List<MiningKpi> getNonDefaultMiningKpisByNameAndScopeId(String name, Long scopeId) {
    return miningKpiDao.getNonDefaultMiningKpisByNameAndScopeId(name, scopeId);
  }

  @Override
  @Transactional
  @SkipAnnotationBasedSecurityCheck
  public long getCount(Class<?> entityClass) {
    return miningKpiDao.getCountForEntityClass(entityClass);
  }

  @Override
  @Transactional
  @SkipAnnotationBasedSecurityCheck
  public List<Long> getCountGroupedByProcess() {
    return miningKpiDao.getCountGroupedByProcess();
  }

  @Override
  @Transactional
  @SkipAnnotationBasedSecurityCheck
  public List<Long> getCountForEntityClassGroupedByProcess(Class<?> entityClass) {
    return miningKpiDao.getCountForEntityClassGroupedByProcess(entityClass);
  }

  @Override
  @Transactional
  @SkipAnnotationBasedSecurityCheck
  public List<Long> getCountOfCaseAttributeFiltersGroupedByKpi() {
    return miningKpiDao.getCountOfCaseAttributeFiltersGroupedByKpi();
  }

  @Override
  @Transactional
  @SkipAnnotationBasedSecurityCheck
  public List<Long> getCountOfCaseAttributeFiltersForKpiTypeGroupedByKpi(Class<?> kpiType) {
    return miningKpiDao.getCountOfCaseAttributeFiltersForKpiTypeGroupedByKpi(kpiType);
  }

  @Override
  @Transactional
  @SkipAnnotationBasedSecurityCheck
  public List<Long> getCountOfCaseAttributeFilterValues() {
    return miningKpiDao.getCountOfCaseAttributeFilterValues();
  }

  @Override
  @Transactional
  @SkipAnnotationBasedSecurityCheck
  public Map<Long, Long> getCountGroupedByScope(Long processId) {
    return miningKpiDao.getCountGroupedByScope(processId);
  }

  @Override
  @Transactional
  @SkipAnnotationBasedSecurityCheck
  public List<KpiWithParentScopeAndProcess> getKpisWithParentScopeAndProcess(String searchTerm) {
    // The DAO applies the search term first. The two steps below narrow that result further.
    List<KpiWithParentScopeAndProcess> results =
        miningKpiDao.getKpisWithParentScopeAndProcess(searchTerm);

    // Non-default rows pass through unchanged. Default rows stay only if their converter-supplied
    // name contains the term.
    results = applySearchToDefaultKpis(searchTerm, results);

    // Caches the access decision per MiningProcess, keyed by its equals and hashCode. For example,
    // five rows spread over two processes cause two security checks, not five.
    Map<MiningProcess, Boolean> processAccessCache = new HashMap<>();
    return results.stream()
        .filter(kpiWithProcess -> {
          MiningProcess miningProcess = kpiWithProcess.miningProcess();
          // The result is a non-null Boolean, so computeIfAbsent stores false as well as true, and
          // a denied process is not checked again. Rows are dropped whenever the cached value is
          // false.
          return processAccessCache.computeIfAbsent(miningProcess, this::checkAccessForMiningProcess);
        })
        .collect(Collectors.toList());
  }

  /**
   * Returns true when the user has viewer-role privileges for the process. Otherwise it logs the
   * process id at debug level and returns false.
   */
  private boolean checkAccessForMiningProcess(MiningProcess miningProcess) {
    if (miningProcessSecurityService.doesUserHaveRolePrivilegesForProcess(miningProcess, Roles.MINING_PROCESS_VIEWER)) {
      return true;
    } else {
      // The guard skips the getId call and the log formatting when debug logging is off.
      if (LOG.isDebugEnabled()) {
        LOG.debug("Insufficient privileges to mining process with id {}", miningProcess.getId());
      }
      return false;
    }
  }

  /**
   * Leaves the list untouched when the term is null or empty. Otherwise it lowercases both the
   * term and the KPI name with the service-context locale and keeps a default KPI only on a
   * substring match. For example, the term "Cycle" becomes "cycle", and a default KPI named
   * "Average Cycle Time" becomes "average cycle time", so it is kept.
   */
  private List<KpiWithParentScopeAndProcess> applySearchToDefaultKpis(String searchTerm, List<KpiWithParentScopeAndProcess> results) {
    if (searchTerm != null && !searchTerm.isEmpty()) {
      Locale locale = serviceContextProvider.get().getLocale();
      String lowerCasedSearchTerm = searchTerm.toLowerCase(locale);
      return results.stream()
          .filter(
              kpiWithParentScopeAndProcess -> {
                // isDefaultKpi returns a Boolean that is unboxed by !isDefault, so a null value
                // throws a NullPointerException. For default KPIs, a null name from the converter
                // would also throw.
                Boolean isDefault = kpiWithParentScopeAndProcess.miningKpi().isDefaultKpi();
                return !isDefault || customKpiDtoConverter.getNameForKpi(kpiWithParentScopeAndProcess.miningKpi())
                    .toLowerCase(locale).contains(lowerCasedSearchTerm
                    );
              }
          ).collect(Collectors.toList());
    }
    return results;
  }

  @Override
  @Transactional
  @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningKpi.class)
  public List<MiningKpi> getKpisForAlerting(Long processId) {
    return miningKpiDao.getKpisForAlerting(processId);
  }

  @Override
  @Transactional
  @SkipAnnotationBasedSecurityCheck
  public Long getCountOfKpisWithAlertingEnabled() {
    return miningKpiDao.getCountOfKpisWithAlertingEnabled();
  }

  @Override
  @Transactional
  @SkipAnnotationBasedSecurityCheck
  public Long getCountOfKpisWithAlertingEnabledForKpiType(Class<?> entityClass) {
    return miningKpiDao.getCountOfKpisWithAlertingEnabledForKpiType(entityClass);
  }

  @Override
  @Transactional
  @SkipAnnotationBasedSecurityCheck
  public Long getCountOfKpisWithThresholdsButNoAlerts(Class<?> entityClass) {
    return miningKpiDao.getCountOfKpisWithThresholdsButNoAlerts(entityClass);
  }

  @Override
  @Transactional
  @SkipAnnotationBasedSecurityCheck
  public Long getCountOfProcessesWithActiveKpiAlerts() {
    return miningKpiDao.getCountOfProcessesWithActiveKpiAlerts();
  }

  @Override
  @Transactional
  @SkipAnnotationBasedSecurityCheck
  public Double getAverageNumberOfSubscribersForActiveKpiAlerts() {
    return miningKpiDao.getAverageNumberOfSubscribersForActiveKpiAlerts();
  }

  @Override
  @Transactional
  @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningKpiId.class)
  public void updatePinning(Long kpiId, boolean isPinned) {
    miningKpiDao.updatePinning(kpiId, isPinned);
  }

  @Override
  @Transactional
  @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningKpi.class)
  public List<MiningKpi> getPinnedMiningKpisByScopeId(Long scopeId) {
    return miningKpiDao.getPinnedMiningKpisByScopeId(scopeId);
  }

  /**
   * Clears the link from both ends: the filter group's back-reference to the KPI and the KPI's
   * reference to the group. The flush then writes these changes before the caller deletes
   * anything. An empty list does nothing in the loop, but the flush still runs.
   */
  private void clearKpiFilterGroups(List<MiningKpi> kpis) {
    for (MiningKpi kpi : kpis) {
      Optional.ofNullable(kpi.getMiningFilterGroup())
          .ifPresent(fg -> fg.setMiningKpi(null));
      kpi.setMiningFilterGroup(null);
    }
    miningKpiDao.flush();
  }

}
