/*
 * Wires the governance lookup for Spring by importing persistence, record and security
 * configurations for the collaborators these bean methods take as parameters. It builds the DAO
 * from the DaoContext, injects that DAO and the other services into the lookup, and registers a
 * feature toggle for the governance record name override.
 */
package com.torneno.processHq.governance.service;

import com.torneno.common.config.AppianPersistenceSpringConfig;
import com.torneno.common.persistence.PersistenceSpringConfig;
import com.torneno.features.internal.FeatureToggleDefinition;
import com.torneno.monitoring.MdoMetricsCollector;
import com.torneno.processHq.governance.persistence.GovernanceRecordTypeDao;
import com.torneno.processHq.governance.persistence.GovernanceRecordTypeDaoImpl;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.record.RecordCommonSpringConfig;
import com.torneno.record.service.DataStewardPrivilegeEscalator;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.security.SecuritySpringConfig;
import com.torneno.security.acl.Role;
import com.torneno.security.auth.SecurityContextHelperSpringConfig;
import com.torneno.security.changelog.SecurityAuditSpringConfig;
import com.torneno.suiteapi.common.paging.PagingInfo;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Import({
  AppianPersistenceSpringConfig.class,
  PersistenceSpringConfig.class,
  RecordCommonSpringConfig.class,
  SecurityAuditSpringConfig.class,
  SecurityContextHelperSpringConfig.class,
  SecuritySpringConfig.class
})
@Configuration
public class ProcessHqGovernanceServiceSpringConfig {

  // Public so other code can refer to the same toggle by key.
  public static final String GOVERNANCE_RECORD_NAME_OVERRIDE = "ae.insights-data-exploration.governance-name-override";

  // Package-private bean method; Spring still registers it, and the lookup bean below receives it
  // by type as its DAO argument.
  @Bean
  GovernanceRecordTypeDao<PagingInfo, Role> governanceRecordTypeDao(DaoContext daoContext) {
    return new GovernanceRecordTypeDaoImpl(daoContext);
  }

  @Bean
  public GovernanceRecordTypeLookup<PagingInfo> governanceRecordTypeLookup(
      RecordTypeDefinitionService recordTypeDefinitionService,
      GovernanceRecordTypeDao<PagingInfo, Role> governanceRecordTypeDao,
      DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator,
      MdoMetricsCollector mdoMetricsCollector) {
    // Constructor argument order must match GovernanceRecordTypeLookupImpl's constructor.
    return new GovernanceRecordTypeLookupImpl(
        recordTypeDefinitionService, governanceRecordTypeDao, dataStewardPrivilegeEscalator, mdoMetricsCollector
    );
  }

  // Registers the toggle definition under the key above as a bean.
  @Bean
  FeatureToggleDefinition governanceRecordNameOverrideFeatureToggle() {
    return new FeatureToggleDefinition(GOVERNANCE_RECORD_NAME_OVERRIDE, true);
  }
}
