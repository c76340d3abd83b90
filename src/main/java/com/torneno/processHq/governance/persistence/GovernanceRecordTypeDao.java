/*
 * Declares the data-access contract behind the governance page: a paged, filtered record-type
 * query, data-steward statistics, a steward check for the current user, and source-name filter
 * rows. T carries paging info and K a role type, and callers pass both the required role and its
 * ascending roles to the two query methods. Every method carries its own role annotation.
 */
package com.torneno.processHq.governance.persistence;

import com.torneno.common.persistence.AuthorizationServiceAccess;
import com.torneno.processHq.governance.model.GovernanceRecordTypeQueryResult;
import com.torneno.processHq.governance.model.ProdDataStewardsStats;
import com.torneno.record.sources.RecordSourceSubType;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Sets DESIGNER, with system administrators allowed, as the interface-wide role rule; the method
 * annotations below restate or widen it.
 */
@AuthzTargetInterface
@RequiresRole(value = SystemRole.DESIGNER, allowForSysAdmins = true)
public interface GovernanceRecordTypeDao<T, K> extends AuthorizationServiceAccess {

  /**
   * Lists APP_USER beside DESIGNER, unlike the interface default. The caller supplies the role
   * required and the roles above it.
   */
  @RequiresRole(value = { SystemRole.DESIGNER, SystemRole.APP_USER }, allowForSysAdmins = true)
  GovernanceRecordTypeQueryResult getRecordTypesForGovernancePage(
      String searchTerm,
      List<ImmutablePair<RecordSourceType, RecordSourceSubType>> sourceTypeAndSubTypes,
      List<String> sourceUuids,
      Optional<Boolean> isDataCatalogConfigured,
      Optional<Boolean> areRecordEventsConfigured,
      T pagingInfo,
      K requiredRole,
      ImmutableSet<K> ascendingRoles,
      boolean includeSecurityInformation);

  /**
   * Restates the interface rule, so APP_USER alone cannot call this, unlike its neighbours.
   */
  @RequiresRole(value = SystemRole.DESIGNER, allowForSysAdmins = true)
  ProdDataStewardsStats getProdDataStewardStats();

  /**
   * Admits APP_USER as well as DESIGNER.
   */
  @RequiresRole(value = { SystemRole.DESIGNER, SystemRole.APP_USER }, allowForSysAdmins = true)
  boolean isUserDataSteward();

  /**
   * Takes the same role arguments as the page query and returns untyped Object[] rows.
   */
  @RequiresRole(value = { SystemRole.DESIGNER, SystemRole.APP_USER }, allowForSysAdmins = true)
  List<Object[]> getSourceNameFiltersForGovernancePage(K requiredRole, ImmutableSet<K> ascendingRoles);
}
