// Stand-in for the platform's record beans.
package com.torneno.record;

import com.torneno.convert.record.RecordTypeToDtoConverter;
import com.torneno.processhqrecord.service.ProcessHqRecordTypeService;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.fn.QueryRecordTypeFunctionExecutor;
import com.torneno.record.replicaloadevent.ReplicaLoadEvent;
import com.torneno.record.replicaloadevent.service.ReplicaLoadEventReadService;
import com.torneno.record.service.DataStewardPrivilegeEscalator;
import com.torneno.record.service.GovernanceRecordTypeLookup;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.sources.icons.RecordSourceIconProviderProvider;
import com.torneno.record.sources.icons.RecordSourceNameProvider;
import com.torneno.security.SecuritySpringConfig;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Record type definitions, data steward escalation, record queries, sources and sync events, the Process HQ record type
 * settings, and their writing into the database when there is one.
 */
@Configuration
@Import(SecuritySpringConfig.class)
public class RecordCommonSpringConfig {
  @Bean
  public DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator() {
    return new DataStewardPrivilegeEscalator();
  }

  @Bean
  public RecordTypeDefinitionService recordTypeDefinitionService(DataStewardPrivilegeEscalator escalator) {
    return new RecordTypeDefinitionService(escalator);
  }

  @Bean
  public RecordTypeFactory recordTypeFactory() {
    return new RecordTypeFactory();
  }

  @Bean
  public RecordTypeToDtoConverter recordTypeToDtoConverter() {
    return new RecordTypeToDtoConverter();
  }

  @Bean
  public QueryRecordTypeFunctionExecutor queryRecordTypeFunctionExecutor(DataStewardPrivilegeEscalator escalator) {
    return new QueryRecordTypeFunctionExecutor(escalator);
  }

  @Bean
  public ReplicaLoadEventReadService<ReplicaLoadEvent> replicaLoadEventReadService() {
    return new ReplicaLoadEventReadService<>();
  }

  @Bean
  public RecordSourceIconProviderProvider recordSourceIconProviderProvider() {
    return new RecordSourceIconProviderProvider();
  }

  @Bean
  public RecordSourceNameProvider recordSourceNameProvider() {
    return new RecordSourceNameProvider();
  }

  @Bean
  public GovernanceRecordTypeLookup recordTypeUuidLookup() {
    return new GovernanceRecordTypeLookup();
  }

  @Bean
  public ProcessHqRecordTypeService processHqRecordTypeService(DataStewardPrivilegeEscalator escalator) {
    return new ProcessHqRecordTypeService(escalator);
  }

  @Bean
  public StandInRecordTypeSeeder standInRecordTypeSeeder(ObjectProvider<SessionFactory> sessionFactory) {
    return new StandInRecordTypeSeeder(sessionFactory);
  }
}
