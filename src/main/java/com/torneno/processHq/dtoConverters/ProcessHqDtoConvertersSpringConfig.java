/*
 * Spring configuration that registers the ProcessHq DTO converters as beans and imports the
 * configurations that supply their collaborators. Spring resolves each bean method's parameters
 * from the context, so some converters depend on others defined here: the investigation converter
 * takes the insight converter, the analysis config converter takes the scope converter, and the
 * error config converter takes the successor converter. Creation order follows these dependencies,
 * not the order of the methods.
 */
package com.torneno.processHq.dtoConverters;

import com.torneno.ag.AgSpringConfig;
import com.torneno.common.xml.JaxbConverterWrapper;
import com.torneno.common.xml.JaxbSpringConfig;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.processHq.dtoConverters.customKpi.ProcessMiningCustomKpiConvertersSpringConfig;
import com.torneno.processHq.dtoConverters.insightFindings.ProcessHqInsightFindingDtoConvertersSpringConfig;
import com.torneno.processHq.dtoConverters.insightFindings.ProcessMiningInsightFindingDtoConverter;
import com.torneno.processHq.dtoConverters.savings.MiningInsightSavingsCfgDtoConverter;
import com.torneno.processHq.persistence.service.CollabGroupService;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.persistence.service.MiningProcessAnalysisConfigService;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.processHq.utils.ProcessHqUtilsSpringConfig;
import com.torneno.processHq.utils.UserNameUtils;
import com.torneno.processHq.utils.text.CollabCommentResourceStringAccessor;
import com.torneno.processHq.utils.text.ProcessHqTextUtilsSpringConfig;
import com.torneno.processHq.utils.text.ScopeResourceStringAccessor;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.user.service.UserService;
import com.torneno.spring.AppianCoreServicesSpringConfig;
import com.torneno.suiteapi.type.TypeService;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The imported configurations together must provide every parameter not defined in this class,
 * such as the finding converters, UserNameUtils, the text accessors and TypeService. If one is
 * missing, the context fails to start.
 */
@Import({
    AgSpringConfig.class, AppianCoreServicesSpringConfig.class, JaxbSpringConfig.class,
    ProcessHqInsightFindingDtoConvertersSpringConfig.class, ProcessHqTextUtilsSpringConfig.class, ProcessHqUtilsSpringConfig.class,
    ProcessMiningCustomKpiConvertersSpringConfig.class})
@Configuration
public class ProcessHqDtoConvertersSpringConfig {

  // The savings converter parameter is filled by the savingsCfgDtoConverter bean defined further
  // down.
  @Bean
  ProcessMiningInsightDtoConverter insightDtoConverter(
      MiningInsightService miningInsightService,
      MiningKpiService miningKpiService,
      CollabGroupService collabGroupService,
      MiningInsightSavingsCfgDtoConverter savingsCfgDtoConverter,
      List<ProcessMiningInsightFindingDtoConverter> insightFindingConverters,
      UserNameUtils userNameUtils) {
    return new ProcessMiningInsightDtoConverter(
        miningInsightService, miningKpiService, collabGroupService, savingsCfgDtoConverter,
        insightFindingConverters, userNameUtils);
  }

  // Takes the insight converter bean defined above, so investigations use the same insight
  // conversion as everything else.
  @Bean
  ProcessMiningInvestigationDtoConverter investigationDtoConverter(
      SecurityContextProvider securityContextProvider,
      ProcessMiningInsightDtoConverter insightDtoConverter,
      MiningScopeService miningScopeService) {
    return new ProcessMiningInvestigationDtoConverter(securityContextProvider, insightDtoConverter, miningScopeService);
  }

  @Bean
  SailPagingInfoConverter sailPagingInfoConverter(JaxbConverterWrapper jaxbConverterWrapper, TypeService typeService) {
    return new SailPagingInfoConverter(jaxbConverterWrapper, typeService);
  }

  // Declared as ProcessMiningScopeDtoConverter but built as ProcessMiningScopeDtoConverterImpl;
  // consumers such as processMiningAnalysisConfigDtoConverter receive it by the declared type.
  @Bean
  ProcessMiningScopeDtoConverter scopeDtoConverter(
      MiningProcessService miningProcessService,
      MiningProcessAnalysisConfigService miningProcessAnalysisConfigService,
      ScopeResourceStringAccessor scopeResourceStringAccessor) {
    return new ProcessMiningScopeDtoConverterImpl(
        miningProcessService, miningProcessAnalysisConfigService, scopeResourceStringAccessor);
  }

  // The scope converter parameter is the scopeDtoConverter bean above, which this converter uses
  // for the default scope.
  @Bean
  ProcessMiningAnalysisConfigDtoConverter processMiningAnalysisConfigDtoConverter(
      MiningProcessService miningProcessService,
      ProcessMiningScopeDtoConverter processMiningScopeDtoConverter) {
    return new ProcessMiningAnalysisConfigDtoConverter(miningProcessService, processMiningScopeDtoConverter);
  }

  @Bean
  MiningInsightSavingsCfgDtoConverter savingsCfgDtoConverter(UserService userService) {
    return new MiningInsightSavingsCfgDtoConverter(userService);
  }

  // The successor converter parameter is the errorConfigSuccessorDtoConverter bean below.
  @Bean
  ProcessMiningAnalysisErrorConfigDtoConverter errorConfigDtoConverter(
      ProcessMiningAnalysisErrorConfigSuccessorDtoConverter errorConfigSuccessorDtoConverter,
      MiningProcessAnalysisConfigService miningProcessAnalysisConfigService) {
    return new ProcessMiningAnalysisErrorConfigDtoConverter(
        errorConfigSuccessorDtoConverter, miningProcessAnalysisConfigService);
  }

  // Has no dependencies, so it is a plain no-argument construction.
  @Bean
  ProcessMiningAnalysisErrorConfigSuccessorDtoConverter errorConfigSuccessorDtoConverter() {
    return new ProcessMiningAnalysisErrorConfigSuccessorDtoConverter();
  }

  // Receives the group service and string accessor it uses for group lookups and deleted-comment
  // bodies.
  @Bean
  CollabCommentDtoConverter collabCommentDtoConverter(
      CollabGroupService collabGroupService, CollabCommentResourceStringAccessor collabCommentResourceStringAccessor) {
    return new CollabCommentDtoConverter(collabGroupService, collabCommentResourceStringAccessor);
  }
}
