package com.torneno.processHq.governance.service;

import com.torneno.processHq.governance.model.GovernanceRecordTypeQueryResult;
import com.torneno.processHq.governance.model.ProdDataStewardsStats;
import com.torneno.record.domain.ReadOnlyRecordTypeDefinition;
import com.torneno.record.sources.RecordSourceSubType;
import com.torneno.record.sources.RecordSourceType;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * T is the paging type handed through as pagingInfo. Unlike the DAO, callers pass no roles here,
 * only flags to include security information and to ignore data-governor privileges.
 */
public interface GovernanceRecordTypeLookup<T> {
  /**
   *
   * @param searchTerm Keyword from search bar
   * @param pagingInfo Paging info
   * @param sourceTypeAndSubTypes Filters of sources selected
   * @param sourceUuids Filters of sources with duplicate names
   */
  GovernanceRecordTypeQueryResult getRecordTypesForGovernancePage(String searchTerm, T pagingInfo, boolean includeSecurityInformation,
      boolean ignoreDataGovernorPrivileges, List<ImmutablePair<RecordSourceType, RecordSourceSubType>> sourceTypeAndSubTypes,
      List<String> sourceUuids, Optional<Boolean> isDataCatalogConfigured, Optional<Boolean> areRecordEventsConfigured);

  /**
   * Returns a value indicating whether the current logged-in user is a Data Steward (has a Data Steward Groups in the Appian Designer Console
   * to a data assets data source)
   */
  boolean isUserDataSteward();

  /**
   * This method is a specialized version of {@link RecordTypeLookupService#getByUrlStub}.
   * Instead of performing a database lookup for the next and previous record types based on the given record type, this method passes null to the
   * corresponding getters and setters of {@link ReadOnlyRecordTypeDefinition}. urlStub cannot be null.
   */
  ReadOnlyRecordTypeDefinition getByUrlStubForGovernancePage(String urlStub);

  /*
   * Source name filters
   */
  List<Object[]> getSourceNameFiltersForGovernancePage();

  /**
   * The DAO method for these stats is limited to designers and system administrators.
   */
  public ProdDataStewardsStats getProdDataStewardStats();
}
