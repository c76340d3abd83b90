/*
 * Wires the process HQ persistence layer into Spring. Each DAO is built on the shared DaoContext,
 * each service wraps its DAO plus any collaborators, and helper objects sit on top of those
 * services. Spring calls each @Bean method once per context, since singleton scope is the default,
 * and resolves its parameters by type from beans declared here or elsewhere in the context.
 * Creation therefore follows dependencies rather than the order of methods in the class. One chain
 * runs from the analysis config DAO through its service into the scope service, the default object
 * provider and the job observer, while comment handling routes through an insight-backed security
 * service.
 */
package com.torneno.processHq.persistence;

import com.appian.kafka.KafkaInAeSpringConfig;
import com.appian.kafka.KafkaTopicManager;
import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.common.persistence.PersistenceSpringConfig;
import com.torneno.features.EngFeatureTogglesSpringConfig;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.miningdatasync.service.MiningJobObserver;
import com.torneno.processHq.actionObserver.PhqActionObserverSpringConfig;
import com.torneno.processHq.actionObserver.observer.PhqActionObserverSubject;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.ProcessMiningCustomKpiConvertersSpringConfig;
import com.torneno.processHq.persistence.entities.CollabCommentDao;
import com.torneno.processHq.persistence.entities.CollabCommentDaoHbImpl;
import com.torneno.processHq.persistence.entities.CollabGroupDao;
import com.torneno.processHq.persistence.entities.CollabGroupDaoHbImpl;
import com.torneno.processHq.persistence.entities.MiningInsightDao;
import com.torneno.processHq.persistence.entities.MiningInsightDaoHbImpl;
import com.torneno.processHq.persistence.entities.MiningInvestigationDao;
import com.torneno.processHq.persistence.entities.MiningInvestigationDaoHbImpl;
import com.torneno.processHq.persistence.entities.MiningKpiDao;
import com.torneno.processHq.persistence.entities.MiningKpiDaoHbImpl;
import com.torneno.processHq.persistence.entities.MiningKpiSubscriberDao;
import com.torneno.processHq.persistence.entities.MiningKpiSubscriberDaoHbImpl;
import com.torneno.processHq.persistence.entities.MiningProcessAnalysisConfigDao;
import com.torneno.processHq.persistence.entities.MiningProcessAnalysisConfigDaoHbImpl;
import com.torneno.processHq.persistence.entities.MiningProcessAnalysisErrorConfigDao;
import com.torneno.processHq.persistence.entities.MiningProcessAnalysisErrorConfigDaoHbImpl;
import com.torneno.processHq.persistence.entities.MiningScopeDao;
import com.torneno.processHq.persistence.entities.MiningScopeDaoHbImpl;
import com.torneno.processHq.persistence.helper.DefaultMiningObjectProvider;
import com.torneno.processHq.persistence.helper.DefaultMiningObjectProviderImpl;
import com.torneno.processHq.persistence.helper.ProcessAdHocEventsCalculator;
import com.torneno.processHq.persistence.helper.ProcessAdHocEventsCalculatorImpl;
import com.torneno.processHq.persistence.observers.ProcessAnalysisInitializationMiningJobObserver;
import com.torneno.processHq.persistence.service.CollabCommentSecurityService;
import com.torneno.processHq.persistence.service.CollabCommentService;
import com.torneno.processHq.persistence.service.CollabCommentServiceImpl;
import com.torneno.processHq.persistence.service.CollabGroupService;
import com.torneno.processHq.persistence.service.CollabGroupServiceImpl;
import com.torneno.processHq.persistence.service.MiningInsightCollabCommentSecurityServiceImpl;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.processHq.persistence.service.MiningInsightServiceImpl;
import com.torneno.processHq.persistence.service.MiningInvestigationService;
import com.torneno.processHq.persistence.service.MiningInvestigationServiceImpl;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.persistence.service.MiningKpiServiceImpl;
import com.torneno.processHq.persistence.service.MiningKpiSubscriberService;
import com.torneno.processHq.persistence.service.MiningKpiSubscriberServiceImpl;
import com.torneno.processHq.persistence.service.MiningProcessAnalysisConfigService;
import com.torneno.processHq.persistence.service.MiningProcessAnalysisConfigServiceImpl;
import com.torneno.processHq.persistence.service.MiningProcessAnalysisErrorConfigService;
import com.torneno.processHq.persistence.service.MiningProcessAnalysisErrorConfigServiceImpl;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.processHq.persistence.service.MiningScopeServiceImpl;
import com.torneno.processHq.utils.text.ProcessHqTextUtilsSpringConfig;
import com.torneno.processHq.utils.text.ScopeResourceStringAccessor;
import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processmining.serviceHandler.MiningRequestServiceHandler;
import com.torneno.processminingclient.service.ProcessMiningClientService;
import com.torneno.processminingclient.service.ProcessMiningClientServiceSpringConfig;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.user.SecurityPersonalizationServiceSpringConfig;
import com.torneno.security.user.service.UserService;
import com.torneno.services.spring.ServiceContextProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Beans taken as parameters but not built in this class, such as DaoContext, KafkaTopicManager,
 * PhqActionObserverSubject or ScopeResourceStringAccessor, must exist somewhere in the same
 * context, and the imported configurations join this one in that context. If no bean of a
 * parameter's type can be found, Spring fails at startup rather than passing null.
 */
@Configuration
@Import({
    AppianSharedSpringConfig.class,
    EngFeatureTogglesSpringConfig.class,
    KafkaInAeSpringConfig.class,
    PersistenceSpringConfig.class,
    PhqActionObserverSpringConfig.class,
    ProcessHqTextUtilsSpringConfig.class,
    ProcessMiningClientServiceSpringConfig.class,
    ProcessMiningCustomKpiConvertersSpringConfig.class,
    SecurityPersonalizationServiceSpringConfig.class,
})
public class ProcessHqPersistenceSpringConfig {
  // The bean is registered under the method name, insightDao, not miningInsightDao, so any lookup
  // by name must use that spelling; injection by type, as in insightService below, is unaffected.
  @Bean
  public MiningInsightDao insightDao(DaoContext daoContext) {
    return new MiningInsightDaoHbImpl(daoContext);
  }

  @Bean
  public MiningScopeDao miningScopeDao(DaoContext daoContext) {
    return new MiningScopeDaoHbImpl(daoContext);
  }
  @Bean
  public MiningInvestigationDao miningInvestigationDao(DaoContext daoContext) {
    return new MiningInvestigationDaoHbImpl(daoContext);
  }

  @Bean
  public MiningProcessAnalysisConfigDao miningProcessAnalysisConfigDao(DaoContext daoContext) {
    return new MiningProcessAnalysisConfigDaoHbImpl(daoContext);
  }

  @Bean
  public MiningProcessAnalysisErrorConfigDao miningProcessAnalysisErrorConfigDao(DaoContext daoContext) {
    return new MiningProcessAnalysisErrorConfigDaoHbImpl(daoContext);
  }

  @Bean
  public MiningInsightService insightService(MiningInsightDao miningInsightDao, PhqActionObserverSubject phqActionObserverSubject) {
    return new MiningInsightServiceImpl(miningInsightDao, phqActionObserverSubject);
  }

  @Bean
  public MiningInvestigationService miningInvestigationService(MiningInvestigationDao miningInvestigationDao) {
    return new MiningInvestigationServiceImpl(miningInvestigationDao);
  }

  // Depends on miningProcessAnalysisConfigService, so Spring builds the analysis config DAO and
  // service before this bean even though they are declared further down. The scope service also
  // receives the Kafka topic manager and the action observer subject, which must come from beans
  // outside this class.
  @Bean
  public MiningScopeService miningScopeService(MiningScopeDao miningScopeDao, KafkaTopicManager kafkaTopicManager,  MiningProcessAnalysisConfigService miningProcessAnalysisConfigService, PhqActionObserverSubject phqActionObserverSubject) {
    return new MiningScopeServiceImpl(miningScopeDao, kafkaTopicManager, miningProcessAnalysisConfigService, phqActionObserverSubject);
  }

  @Bean
  public MiningProcessAnalysisConfigService miningProcessAnalysisConfigService(MiningProcessAnalysisConfigDao miningProcessAnalysisConfigDao) {
    return new MiningProcessAnalysisConfigServiceImpl(miningProcessAnalysisConfigDao);
  }

  // Registered under the name miningProcessAnalysisConfigErrorService, which swaps the word order
  // of the type name; any name-based lookup or qualifier must match this exact spelling.
  @Bean
  public MiningProcessAnalysisErrorConfigService miningProcessAnalysisConfigErrorService(MiningProcessAnalysisErrorConfigDao miningProcessAnalysisErrorConfigDao) {
    return new MiningProcessAnalysisErrorConfigServiceImpl(miningProcessAnalysisErrorConfigDao);
  }

  // Typed as MiningJobObserver rather than the concrete class, and it sits at the end of the
  // longest chain here. It needs the analysis config service and the default object provider,
  // which in turn needs the scope and KPI services.
  @Bean
  public MiningJobObserver processAnalysisInitializationMiningJobObserver(MiningProcessAnalysisConfigService miningProcessAnalysisConfigService, ProcessMiningClientService processMiningClientService, ProcessMiningCredentialFactory processMiningCredentialFactory, DefaultMiningObjectProvider defaultMiningObjectProvider) {
    return new ProcessAnalysisInitializationMiningJobObserver(miningProcessAnalysisConfigService, processMiningClientService, processMiningCredentialFactory, defaultMiningObjectProvider);
  }

  @Bean
  public MiningKpiDao miningKpiDao(DaoContext daoContext) {
    return new MiningKpiDaoHbImpl(daoContext);
  }

  // Takes the same MiningProcessSecurityService type as the comment security service below, plus
  // ServiceContextProvider, which the KPI subscriber service also uses.
  @Bean
  public MiningKpiService miningKpiService(MiningKpiDao miningKpiDao, MiningProcessSecurityService miningProcessSecurityService, CustomKpiDtoConverter customKpiDtoConverter, ServiceContextProvider serviceContextProvider) {
    return new MiningKpiServiceImpl(miningKpiDao, miningProcessSecurityService, customKpiDtoConverter, serviceContextProvider);
  }

  @Bean
  public CollabCommentDao collabCommentDao(DaoContext daoContext) {
    return new CollabCommentDaoHbImpl(daoContext);
  }

  // Takes a CollabCommentSecurityService by type, and the only one declared in this class is the
  // insight-based implementation, so comment checks here are decided through insights. A second
  // bean of that type anywhere in the context would make this injection ambiguous and stop
  // startup.
  @Bean
  public CollabCommentService collabCommentService(CollabCommentDao collabCommentDao, CollabCommentSecurityService collabCommentSecurityService) {
    return new CollabCommentServiceImpl(collabCommentDao, collabCommentSecurityService);
  }

  @Bean
  public CollabGroupDao collabGroupDao(DaoContext daoContext) {
    return new CollabGroupDaoHbImpl(daoContext);
  }

  @Bean
  public CollabGroupService collabGroupService(CollabGroupDao collabGroupDao) {
    return new CollabGroupServiceImpl(collabGroupDao);
  }

  // Depends on insightService, so the build order is insight DAO, insight service, this security
  // service, and then the comment service that consumes it.
  @Bean
  public CollabCommentSecurityService miningInsightCollabCommentSecurityServiceImpl(MiningProcessSecurityService miningProcessSecurityService,
        MiningInsightService miningInsightService) {
      return new MiningInsightCollabCommentSecurityServiceImpl(miningProcessSecurityService, miningInsightService);
  }

  // The parameter order differs from the constructor's: miningKpiService is the second parameter
  // but the third argument, after scopeResourceStringAccessor. When editing, match the
  // constructor's positions, not the method's.
  @Bean
  public DefaultMiningObjectProvider defaultMiningObjectProvider(MiningScopeService miningScopeService, MiningKpiService miningKpiService, ScopeResourceStringAccessor scopeResourceStringAccessor, SecurityContextProvider securityContextProvider, MiningProcessAnalysisConfigService processAnalysisConfigService) {
    return new DefaultMiningObjectProviderImpl(miningScopeService, scopeResourceStringAccessor, miningKpiService, securityContextProvider, processAnalysisConfigService);
  }

  // Depends only on MiningRequestServiceHandler, which no method here builds, so it must come from
  // elsewhere in the context.
  @Bean
  public ProcessAdHocEventsCalculator processAdHocEventsCalculator(MiningRequestServiceHandler miningRequestServiceHandler) {
    return new ProcessAdHocEventsCalculatorImpl(miningRequestServiceHandler);
  }

  @Bean
  public MiningKpiSubscriberDao miningKpiSubscriberDao(DaoContext daoContext) {
    return new MiningKpiSubscriberDaoHbImpl(daoContext);
  }

  // UserService is not built here and must be present in the context for this bean to be created.
  @Bean
  public MiningKpiSubscriberService miningKpiSubscriberService(MiningKpiSubscriberDao miningKpiSubscriberDao, UserService userService, ServiceContextProvider serviceContextProvider) {
    return new MiningKpiSubscriberServiceImpl(miningKpiSubscriberDao, userService, serviceContextProvider);
  }
}
