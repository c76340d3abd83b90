/*
 * Spring configuration that builds the custom KPI expression functions and a case-count helper,
 * then exposes the functions through one FunctionSupplier bean keyed by each function's FN_ID.
 * Spring creates each function bean from the injected KPI service, DTO converters, automation
 * field helper and feature-toggle client, and then passes the function beans by type into the
 * supplier method. Adding a function needs both a bean method here and a matching supplier
 * parameter and map entry. Without the map entry the bean is still created but never registered
 * under its id.
 */
package com.torneno.processHq.function.customKpi;

import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.service.ProcessMiningApiSpringConfig;
import com.torneno.miningdatasync.utils.AutomationFieldHelper;
import com.torneno.processHq.dtoConverters.ProcessMiningScopeDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.ProcessMiningCustomKpiConvertersSpringConfig;
import com.torneno.processHq.persistence.ProcessHqPersistenceSpringConfig;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processminingclient.service.ProcessMiningClientService;
import com.torneno.record.RecordCommonSpringConfig;
import com.torneno.services.spring.ServiceContextProvider;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The imported configurations are registered alongside this one, so beans they declare can be
 * injected into the bean method parameters below. Removing one can leave a parameter type such as
 * MiningKpiService or CustomKpiDtoConverter with no candidate, and context startup then fails.
 */
@Import({AppianSharedSpringConfig.class, ProcessMiningApiSpringConfig.class, ProcessMiningCustomKpiConvertersSpringConfig.class,
    ProcessHqPersistenceSpringConfig.class,
    RecordCommonSpringConfig.class
})
@Configuration
public class ProcessHqCustomKpiFunctionSpringConfig {

  // Every parameter is resolved by type, so this method runs only after all fifteen function beans
  // exist. The order of the parameters has no effect on the registry.
  @Bean
  public FunctionSupplier processHqCustomKpiFunctionSupplier(
      DoKpisHaveSameContentFunction doKpisHaveSameContentFunction,
      GetPinnedKpisByScopeIdFunction getPinnedKpisByScopeIdFunction,
      GetKpisByScopeIdFunction getKpisByScopeIdFunction,
      GetKpisWithCasesByScopeIdFunction getKpisWithCasesByScopeIdFunction,
      GetKpisByProcessIdFunction getKpisByProcessIdFunction,
      GetKpiByNameFunction getKpiByNameFunction,
      GetDefaultKpiByTypeFunction getDefaultKpiByTypeFunction,
      FillInTrendDataGapsFunction fillInTrendDataGapsFunction,
      GetKpiByIdFunction getKpiByIdFunction,
      CalculateMiningKpiDataForDashboardsFunction calculateMiningKpiDataForDashboardsFunction,
      EnrichMiningDataWithFiltersDataFunction enrichMiningDataWithFiltersDataFunction,
      GetKpiCountGroupedByScopeFunction getKpiCountGroupedByScopeFunction,
      GetSequenceTrendFromEventsAndCases getSequenceTrendFromEventsAndCases,
      CalculateCountPercentageFunction calculateCountPercentageFunction,
      GetFiltersConflictingWithKpiDefinitionFunction getFiltersConflictingWithKpiDefinitionFunction
  ) {
    // Guava's builder rejects duplicate keys when build() is called. Two functions sharing an
    // FN_ID would therefore fail bean creation rather than one silently replacing the other. The
    // order of the entries does not affect lookups by id.
    ImmutableMap<Id, Function> fns = ImmutableMap.<Id, Function>builder()
        .put(DoKpisHaveSameContentFunction.FN_ID, doKpisHaveSameContentFunction)
        .put(GetPinnedKpisByScopeIdFunction.FN_ID, getPinnedKpisByScopeIdFunction)
        .put(GetKpisByScopeIdFunction.FN_ID, getKpisByScopeIdFunction)
        .put(GetKpisWithCasesByScopeIdFunction.FN_ID, getKpisWithCasesByScopeIdFunction)
        .put(GetKpisByProcessIdFunction.FN_ID, getKpisByProcessIdFunction)
        .put(GetKpiByNameFunction.FN_ID, getKpiByNameFunction)
        .put(GetKpiByIdFunction.FN_ID, getKpiByIdFunction)
        .put(GetDefaultKpiByTypeFunction.FN_ID, getDefaultKpiByTypeFunction)
        .put(FillInTrendDataGapsFunction.FN_ID, fillInTrendDataGapsFunction)
        .put(CalculateMiningKpiDataForDashboardsFunction.FN_ID,
            calculateMiningKpiDataForDashboardsFunction)
        .put(EnrichMiningDataWithFiltersDataFunction.FN_ID,
            enrichMiningDataWithFiltersDataFunction)
        .put(GetKpiCountGroupedByScopeFunction.FN_ID,
            getKpiCountGroupedByScopeFunction)
        .put(GetSequenceTrendFromEventsAndCases.FN_ID, getSequenceTrendFromEventsAndCases)
        .put(CalculateCountPercentageFunction.FN_ID, calculateCountPercentageFunction)
        .put(GetFiltersConflictingWithKpiDefinitionFunction.FN_ID, getFiltersConflictingWithKpiDefinitionFunction)
        .build();
    // The supplier receives the finished immutable map, so the set of registered ids is fixed once
    // the context has started.
    return new FunctionSupplier(fns);
  }

  // CaseCountHelper is not registered as a function. In this configuration only
  // getKpisWithCasesByScopeIdFunction consumes it, and it is wired with the mining client, the
  // credential factory and the service context.
  @Bean
  public CaseCountHelper caseCountHelper(ProcessMiningClientService miningClientService,
      ProcessMiningCredentialFactory processMiningCredentialFactory,
      ServiceContextProvider serviceContextProvider) {
    return new CaseCountHelper(miningClientService, processMiningCredentialFactory, serviceContextProvider);
  }

  // Like the trend-gap function, this trend function needs only the feature-toggle client, with no
  // KPI service or converter.
  @Bean
  public GetSequenceTrendFromEventsAndCases getSequenceTrendFromEventsAndCases(
      FeatureToggleClient featureToggleClient
  ) {
    return new GetSequenceTrendFromEventsAndCases(featureToggleClient);
  }

  @Bean
  public DoKpisHaveSameContentFunction doKpisHaveSameContentFunction(
      CustomKpiDtoConverter kpiDtoConverter) {
    return new DoKpisHaveSameContentFunction(kpiDtoConverter);
  }

  // Spring processes @Bean methods that are not public, like this one. This KPI listing function
  // and the ones below share MiningKpiService, the KPI DTO converter and AutomationFieldHelper.
  @Bean
  GetKpisByScopeIdFunction getKpisByScopeIdFunction(MiningKpiService miningKpiService,
      CustomKpiDtoConverter customKpiDtoConverter, AutomationFieldHelper automationFieldHelper) {
    return new GetKpisByScopeIdFunction(miningKpiService, customKpiDtoConverter,
        automationFieldHelper);
  }

  // This is the only function here that receives the CaseCountHelper declared above, together with
  // the feature-toggle client.
  @Bean
  GetKpisWithCasesByScopeIdFunction getKpisWithCasesByScopeIdFunction(
      MiningKpiService miningKpiService,
      CustomKpiDtoConverter kpiDtoConverter,
      CaseCountHelper caseCountHelper,
      FeatureToggleClient featureToggleClient, AutomationFieldHelper automationFieldHelper
  ) {
    return new GetKpisWithCasesByScopeIdFunction(miningKpiService, kpiDtoConverter,
        caseCountHelper, featureToggleClient, automationFieldHelper);
  }

  @Bean
  GetPinnedKpisByScopeIdFunction getPinnedKpisByScopeIdFunction(
      MiningKpiService miningKpiService,
      CustomKpiDtoConverter kpiDtoConverter, AutomationFieldHelper automationFieldHelper) {
    return new GetPinnedKpisByScopeIdFunction(miningKpiService, kpiDtoConverter, automationFieldHelper);
  }

  @Bean
  GetKpisByProcessIdFunction getKpisByProcessIdFunction(MiningKpiService miningKpiService,
      CustomKpiDtoConverter kpiDtoConverter, AutomationFieldHelper automationFieldHelper) {
    return new GetKpisByProcessIdFunction(miningKpiService, kpiDtoConverter, automationFieldHelper);
  }

  @Bean
  public GetKpiByNameFunction getKpiByNameFunction(MiningKpiService miningKpiService,
      CustomKpiDtoConverter kpiDtoConverter) {
    return new GetKpiByNameFunction(miningKpiService, kpiDtoConverter);
  }

  // Unlike the lookup by name, the lookup by id also receives the feature-toggle client.
  @Bean
  public GetKpiByIdFunction getKpiByIdFunction(MiningKpiService miningKpiService,
      CustomKpiDtoConverter kpiDtoConverter, FeatureToggleClient featureToggleClient) {
    return new GetKpiByIdFunction(miningKpiService, kpiDtoConverter, featureToggleClient);
  }

  @Bean
  public GetDefaultKpiByTypeFunction getDefaultKpiByTypeFunction(MiningKpiService miningKpiService,
      CustomKpiDtoConverter kpiDtoConverter) {
    return new GetDefaultKpiByTypeFunction(miningKpiService, kpiDtoConverter);
  }

  // The bean name comes from this method name, which differs from the class name. Injection into
  // the supplier's fillInTrendDataGapsFunction parameter still works, because it resolves by type
  // while only one bean of this type exists.
  @Bean
  public FillInTrendDataGapsFunction consolidateSequenceTrendDataFunction(
      FeatureToggleClient featureToggleClient
  ) {
    return new FillInTrendDataGapsFunction(featureToggleClient);
  }
  
  // Besides the KPI service, KPI converter and feature-toggle client, this function also needs the
  // mining process service and the scope DTO converter.
  @Bean
  CalculateMiningKpiDataForDashboardsFunction calculateMiningKpiDataForDashboardsFunction(
      MiningProcessService miningProcessService,
      MiningKpiService miningKpiService,
      CustomKpiDtoConverter customKpiDtoConverter,
      ProcessMiningScopeDtoConverter processMiningScopeDtoConverter,
      FeatureToggleClient featureToggleClient
  ) {
    return new CalculateMiningKpiDataForDashboardsFunction(miningProcessService, miningKpiService,
        customKpiDtoConverter, processMiningScopeDtoConverter, featureToggleClient);
  }

  // This bean takes no dependencies. As with the trend-gap bean, its method name differs from the
  // supplier's parameter name, which does not matter for injection by type.
  @Bean
  EnrichMiningDataWithFiltersDataFunction enrichMiningDataWithFiltersData() {
    return new EnrichMiningDataWithFiltersDataFunction();
  }

  // The grouped counts need only the KPI service and AutomationFieldHelper, with no DTO converter.
  @Bean
  GetKpiCountGroupedByScopeFunction getKpiCountGroupedByScopeFunction(
      MiningKpiService miningKpiService, AutomationFieldHelper automationFieldHelper
  ) {
    return new GetKpiCountGroupedByScopeFunction(miningKpiService, automationFieldHelper);
  }

  @Bean
  CalculateCountPercentageFunction calculateCountPercentageFunction(CustomKpiDtoConverter customKpiDtoConverter) {
    return new CalculateCountPercentageFunction(customKpiDtoConverter);
  }

  @Bean
  public GetFiltersConflictingWithKpiDefinitionFunction getFiltersConflictingWithKpiDefinitionFunction(CustomKpiDtoConverter kpiDtoConverter) {
    return new GetFiltersConflictingWithKpiDefinitionFunction(kpiDtoConverter);
  }
}
