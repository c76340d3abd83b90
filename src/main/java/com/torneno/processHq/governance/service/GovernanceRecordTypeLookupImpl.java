/*
 * Serves governance-page reads of record types, scoping queries by whether the current user has
 * data governor access. Governors get DAO queries with null role arguments, unless the caller sets
 * the ignore flag. Everyone else is limited by the role required for the get action plus the two
 * data steward roles. The page query and the URL-stub lookup catch every exception, log it, and
 * return an empty result or null. The steward-stats read is timed and reported as a metric whether
 * it succeeds or throws.
 */
package com.torneno.processHq.governance.service;

import com.torneno.common.monitoring.Stopwatch;
import com.torneno.common.service.EntityService;
import com.torneno.monitoring.MdoMetricName;
import com.torneno.monitoring.MdoMetricsCollector;
import com.torneno.processHq.governance.model.GovernanceRecordTypeQueryResult;
import com.torneno.processHq.governance.model.ProdDataStewardsStats;
import com.torneno.processHq.governance.persistence.GovernanceRecordTypeDao;
import com.torneno.record.KnownRecordType;
import com.torneno.record.domain.ReadOnlyRecordTypeDefinition;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.service.DataStewardPrivilegeEscalator;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.service.RecordTypeDefinitionServiceHelper;
import com.torneno.record.sources.RecordSourceSubType;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.Roles;
import com.torneno.security.user.service.EnsureCurrentUserIsInPrimaryDataSourceAspect;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;

public class GovernanceRecordTypeLookupImpl implements GovernanceRecordTypeLookup<PagingInfo> {

  private static final Logger LOG = Logger.getLogger(GovernanceRecordTypeLookupImpl.class);
  /**
   * Steward roles passed to the DAO alongside the get action role whenever results must be limited
   * to the user's stewardship.
   */
  private static final ImmutableSet<Role> DATA_STEWARD_ROLES = ImmutableSet.of(Roles.RECORD_TYPE_PROD_DATA_STEWARD, Roles.RECORD_TYPE_DATA_STEWARD);

  private final RecordTypeDefinitionService recordTypeDefinitionService;
  private final GovernanceRecordTypeDao<PagingInfo, Role> governanceRecordTypeDao;
  private final DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator;
  private final MdoMetricsCollector mdoMetricsCollector;
  public GovernanceRecordTypeLookupImpl(
    RecordTypeDefinitionService recordTypeDefinitionService,
    GovernanceRecordTypeDao<PagingInfo, Role> governanceRecordTypeDao,
    DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator,
    MdoMetricsCollector mdoMetricsCollector) {
    this.recordTypeDefinitionService = recordTypeDefinitionService;
    this.governanceRecordTypeDao = governanceRecordTypeDao;
    this.dataStewardPrivilegeEscalator = dataStewardPrivilegeEscalator;
    this.mdoMetricsCollector = mdoMetricsCollector;
  }

  @Override
  @Transactional
  @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
  public GovernanceRecordTypeQueryResult getRecordTypesForGovernancePage(
    String searchTerm,
    PagingInfo pagingInfo,
    boolean includeSecurityInformation,
    boolean ignoreDataGovernorPrivileges,
    List<ImmutablePair<RecordSourceType, RecordSourceSubType>> sourceTypeAndSubTypes,
    List<String> sourceUuids,
    Optional<Boolean> isDataCatalogConfigured,
    Optional<Boolean> areRecordEventsConfigured) {
    try {
      // Short-circuit: when ignoreDataGovernorPrivileges is true the escalator is never consulted
      // and steward filtering applies even to a governor; when false, a governor (check returns
      // true) skips the filter.
      final boolean requireDataStewardRole = ignoreDataGovernorPrivileges ||
        !dataStewardPrivilegeEscalator.doesCurrentUserHaveDataGovernorAccess();
      if (requireDataStewardRole) {
        return governanceRecordTypeDao.getRecordTypesForGovernancePage(
          searchTerm,
          sourceTypeAndSubTypes,
          sourceUuids,
          isDataCatalogConfigured,
          areRecordEventsConfigured,
          pagingInfo,
          getActionRoleForGet(),
          DATA_STEWARD_ROLES,
          includeSecurityInformation
        );
      }
      // Governor path: both role arguments are null, in contrast to the steward-limited call
      // above.
      return governanceRecordTypeDao.getRecordTypesForGovernancePage(
        searchTerm,
        sourceTypeAndSubTypes,
        sourceUuids,
        isDataCatalogConfigured,
        areRecordEventsConfigured,
        pagingInfo,
        null,
        null,
        includeSecurityInformation
      );

    } catch (Exception e) {
      // Any exception, including one from the privilege check, is caught here, so callers get an
      // empty result rather than an error and nothing propagates out of the transactional method.
      LOG.error("Exception while trying to fetch record types for Governance Page with the search term: " + searchTerm, e);
      return GovernanceRecordTypeQueryResult.emptyResult();
    }
  }

  @Transactional
  @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
  public boolean isUserDataSteward() {
    return governanceRecordTypeDao.isUserDataSteward();
  }

  public ReadOnlyRecordTypeDefinition getByUrlStubForGovernancePage(String urlStub) {
    try {
      if (KnownRecordType.DOCUMENTS_RECORD_TYPE.getUrlStub().equals(urlStub)) {
        // The Documents record type is excluded from the governance pages.
        return null;
      }
      final RecordTypeDefinition recordTypeDefinition = recordTypeDefinitionService.getByUrlStub(urlStub);
      final boolean hasGovernorRole = dataStewardPrivilegeEscalator.doesCurrentUserHaveDataGovernorAccess();
      // Governors skip the per-record check; others need full record viewer access on this record
      // type's UUID.
      if (hasGovernorRole) {
        return recordTypeDefinition;
      } else if (!dataStewardPrivilegeEscalator.doesCurrentUserHaveFullRecordViewerAccess(recordTypeDefinition.getUuid())) {
        return null;
      }
      return recordTypeDefinition;
    } catch(Exception e) {
      LOG.error("Exception while trying to fetch a record type by URL stub: " + urlStub, e);
      return null;
    }

  }

  @Transactional
  @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
  public List<Object[]> getSourceNameFiltersForGovernancePage() {
    // Same governor/steward split as the page query but with no ignore flag, so a governor always
    // gets the call with null roles.
    if (dataStewardPrivilegeEscalator.doesCurrentUserHaveDataGovernorAccess()) {
      return governanceRecordTypeDao.getSourceNameFiltersForGovernancePage(null, null);
    }
    return governanceRecordTypeDao.getSourceNameFiltersForGovernancePage(getActionRoleForGet(), DATA_STEWARD_ROLES);
  }

  @Override
  @Transactional
  @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
  public ProdDataStewardsStats getProdDataStewardStats() {
    Stopwatch stopwatch = new Stopwatch();
    LOG.debug("getProdDataStewardStats");
    // success stays false if the DAO throws, so the finally block records a failed read before the
    // exception propagates; unlike the page query, errors here are not swallowed.
    boolean success = false;
    try {
      ProdDataStewardsStats prodDataStewardStats = governanceRecordTypeDao.getProdDataStewardStats();
      success = true;
      return prodDataStewardStats;
    } finally {
      mdoMetricsCollector.recordMetric(MdoMetricName.READ, stopwatch, getMetricSubsystemName(), "getProdDataStewardStats", success, true);
    }
  }

  private String getMetricSubsystemName() {
    return RecordTypeDefinitionServiceHelper.getMetricSubsystemName();
  }

  /**
   * Role the helper derives for the get action using the escalator; used as the action-role filter
   * in every steward-limited query.
   */
  private Role getActionRoleForGet() {
    return RecordTypeDefinitionServiceHelper.requiredRoleFor(EntityService.Action.get, dataStewardPrivilegeEscalator);
  }
}
