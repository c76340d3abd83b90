/*
 * Spring configuration that builds each Process HQ scope, insight and investigation function as
 * its own bean and then gathers them into one FunctionSupplier keyed by each class's FN_ID. The
 * @Import list supplies the services, converters, text helpers and toggle client that the bean
 * methods take as parameters. Spring resolves those parameters by type, so each required type
 * needs exactly one candidate bean across the imported configurations. The supplier bean takes
 * every function bean as a parameter, so Spring creates all of them before it builds the map.
 */
package com.torneno.processHq.function.scope;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.features.EngFeatureTogglesSpringConfig;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningProcessServiceSpringConfig;
import com.torneno.processHq.dtoConverters.ProcessHqDtoConvertersSpringConfig;
import com.torneno.processHq.dtoConverters.ProcessMiningInsightDtoConverter;
import com.torneno.processHq.dtoConverters.ProcessMiningInvestigationDtoConverter;
import com.torneno.processHq.dtoConverters.ProcessMiningScopeDtoConverter;
import com.torneno.processHq.dtoConverters.SailPagingInfoConverter;
import com.torneno.processHq.invalidScope.InvalidScopeSpringConfig;
import com.torneno.processHq.messaging.process.InvalidScopeCalculator;
import com.torneno.processHq.messaging.process.MiningProcessAttributeAndActivitiesGetter;
import com.torneno.processHq.persistence.ProcessHqPersistenceSpringConfig;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.processHq.persistence.service.MiningInvestigationService;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.processHq.utils.text.InsightTextHelper;
import com.torneno.processHq.utils.text.ProcessHqTextUtilsSpringConfig;
import com.torneno.processHq.utils.text.ScopeResourceStringAccessor;
import com.torneno.processmining.dtoconverters.v4.exploreattributes.ExploreAttributesRequestDtoConverter;
import com.torneno.processmining.serviceHandler.MiningRequestServiceHandler;
import com.torneno.record.RecordCommonSpringConfig;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.security.auth.SecurityEscalator;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        // Brings in the configurations that the bean methods below draw their dependencies from.
        InvalidScopeSpringConfig.class, MiningProcessServiceSpringConfig.class,
        ProcessHqTextUtilsSpringConfig.class,
        EngFeatureTogglesSpringConfig.class,
        ProcessHqPersistenceSpringConfig.class,
        ProcessHqDtoConvertersSpringConfig.class, RecordCommonSpringConfig.class})
public class ProcessHqScopeFunctionSpringConfig {
    // Registers every scope and insight function under its FN_ID. Adding a function requires a new
    // parameter here, a put entry and a bean method.
    @Bean
    public FunctionSupplier processHqScopeFunctionSupplier(DoScopesHaveSameContentFunction doScopesHaveSameContentFunction,
                                                           FixScopeFunction fixScopeFunction,
                                                           GetAllScopesForProcessFunction getAllScopesForProcessFunction,
                                                           GetPinnedScopesForProcessFunction getPinnedScopesForProcessFunction,
                                                           GetScopeFunction getScopeFunction,
                                                           GetScopeByInsightIdFunction getScopeByInsightIdFunction,
                                                           GetInsightsByKpiIdFunction getInsightsByKpiIdFunction,
                                                           GetInsightsByScopeIdFunction getInsightsByScopeIdFunction,
                                                           GetRecordInfoFromMiningProcessFunction getRecordInfoFromMiningProcessFunction,
                                                           IsScopeNameUniqueFunction isScopeNameUniqueFunction,
                                                           GetInvalidScopeFiltersFunction getInvalidScopeFiltersFunction,
                                                           GetInsightFunction getInsightFunction,
                                                           AttributeDurationsFunction attributeDurationsFunction,
                                                           GetInsightCountGroupedByScopeFunction getInsightCountGroupedByScopeFunction,
                                                           GetInvestigationFunction getInvestigationFunction,
                                                           GetPageOfInvestigationsFunction getPageOfInvestigationsFunction,
                                                           GetInsightsByInvestigationIdFunction getInsightsByInvestigationIdFunction
    ) {
        // ImmutableMap.Builder.build throws on duplicate keys, so each FN_ID must be distinct or
        // the context fails to start.
        final ImmutableMap<Id, Function> fns = ImmutableMap.<Id, Function>builder()
                .put(DoScopesHaveSameContentFunction.FN_ID, doScopesHaveSameContentFunction)
                .put(FixScopeFunction.FN_ID, fixScopeFunction)
                .put(GetAllScopesForProcessFunction.FN_ID, getAllScopesForProcessFunction)
                .put(GetPinnedScopesForProcessFunction.FN_ID, getPinnedScopesForProcessFunction)
                .put(GetScopeFunction.FN_ID, getScopeFunction)
                .put(GetScopeByInsightIdFunction.FN_ID, getScopeByInsightIdFunction)
                .put(GetInsightsByKpiIdFunction.FN_ID, getInsightsByKpiIdFunction)
                .put(GetInsightsByScopeIdFunction.FN_ID, getInsightsByScopeIdFunction)
                .put(GetRecordInfoFromMiningProcessFunction.FN_ID, getRecordInfoFromMiningProcessFunction)
                .put(IsScopeNameUniqueFunction.FN_ID, isScopeNameUniqueFunction)
                .put(GetInvalidScopeFiltersFunction.FN_ID, getInvalidScopeFiltersFunction)
                .put(GetInsightFunction.FN_ID, getInsightFunction)
                .put(AttributeDurationsFunction.FN_ID, attributeDurationsFunction)
                .put(GetInsightCountGroupedByScopeFunction.FN_ID, getInsightCountGroupedByScopeFunction)
                .put(GetInvestigationFunction.FN_ID, getInvestigationFunction)
                .put(GetPageOfInvestigationsFunction.FN_ID, getPageOfInvestigationsFunction)
                .put(GetInsightsByInvestigationIdFunction.FN_ID, getInsightsByInvestigationIdFunction)
                .build();
        // The supplier gets the finished immutable map, so nothing can be registered after this
        // point. A function whose bean exists but has no put entry above is absent from this
        // supplier.
        return new FunctionSupplier(fns);
    }

    // FixScopeFunction takes no dependencies.
    @Bean
    public FixScopeFunction fixScopeFunction() {
        // Each call Spring makes to this method yields the single shared FixScopeFunction bean,
        // which is then passed into the supplier method's fixScopeFunction parameter.
        return new FixScopeFunction();
    }

    // Also receives the toggle client, which GetPinnedScopesForProcessFunction does not.
    @Bean
    public GetAllScopesForProcessFunction getAllScopesForProcessFunction(
            MiningScopeService miningScopeService,
            ScopeResourceStringAccessor scopeResourceStringAccessor,
            FeatureToggleClient featureToggleClient
    ) {
        // The MiningScopeService and ScopeResourceStringAccessor passed here are the same
        // singleton instances that the pinned-scopes and other scope beans receive, since each
        // type is resolved once from the imported configurations.
        return new GetAllScopesForProcessFunction(miningScopeService, scopeResourceStringAccessor, featureToggleClient);
    }

    // Registered in the supplier under GetPinnedScopesForProcessFunction.FN_ID, which must differ
    // from the all-scopes function's id for the map build to succeed.
    @Bean
    public GetPinnedScopesForProcessFunction getPinnedScopesForProcessFunction(
            MiningScopeService miningScopeService,
            ScopeResourceStringAccessor scopeResourceStringAccessor
    ) {
        // Unlike the all-scopes bean, this takes only two arguments, so feature toggles play no
        // part in building this function.
        return new GetPinnedScopesForProcessFunction(miningScopeService, scopeResourceStringAccessor);
    }

    // The toggle client is passed through for the BetaSupportedFunction base class.
    @Bean
    public GetScopeFunction getScopeFunction(
            MiningScopeService miningScopeService,
            ProcessMiningScopeDtoConverter processMiningScopeDtoConverter,
            FeatureToggleClient featureToggleClient
    ) {
        // The ProcessMiningScopeDtoConverter injected here is the same bean the by-insight scope
        // function receives, so a change to that converter's output affects both functions.
        return new GetScopeFunction(miningScopeService, processMiningScopeDtoConverter, featureToggleClient);
    }

    // Looks a scope up through the insight service rather than the scope service, while sharing
    // the scope DTO converter with getScopeFunction.
    @Bean
    public GetScopeByInsightIdFunction getScopeByInsightIdFunction(
            MiningInsightService miningInsightService,
            ProcessMiningScopeDtoConverter processMiningScopeDtoConverter
    ) {
        // Arguments go in the order the constructor declares, the insight service first and then
        // the scope converter.
        return new GetScopeByInsightIdFunction(miningInsightService, processMiningScopeDtoConverter);
    }

    // Combines the invalid scope calculator with the process attribute and activity getter.
    @Bean
    public GetInvalidScopeFiltersFunction getInvalidScopeFiltersFunction(
            InvalidScopeCalculator invalidScopeCalculator,
            MiningScopeService miningScopeService,
            MiningProcessAttributeAndActivitiesGetter attributeAndActivitiesGetter,
            FeatureToggleClient featureToggleClient
    ) {
        // The four dependencies are passed in declaration order, calculator, scope service, getter
        // and then the toggle client, split across two lines only for width.
        return new GetInvalidScopeFiltersFunction(invalidScopeCalculator, miningScopeService, attributeAndActivitiesGetter,
                featureToggleClient);
    }

    // The three insight functions below share the same service and insight DTO converter.
    @Bean
    public GetInsightFunction getInsightFunction(
            MiningInsightService miningInsightService,
            ProcessMiningInsightDtoConverter insightDtoConverter) {
        // The insight DTO converter passed here is shared with the by-KPI, by-scope and
        // by-investigation insight functions.
        return new GetInsightFunction(
                miningInsightService, insightDtoConverter);
    }

    // Same two dependencies as getInsightFunction. Only the FN_ID used in the supplier map tells
    // these functions apart in registration.
    @Bean
    public GetInsightsByKpiIdFunction getInsightsByKpiIdFunction(
            MiningInsightService miningInsightService,
            ProcessMiningInsightDtoConverter insightDtoConverter) {
        // Each insight function gets its own instance while the service and converter beans
        // underneath are shared singletons.
        return new GetInsightsByKpiIdFunction(
                miningInsightService, insightDtoConverter);
    }

    // Registered under GetInsightsByScopeIdFunction.FN_ID, which must stay distinct from the
    // by-KPI and by-investigation ids.
    @Bean
    public GetInsightsByScopeIdFunction getInsightsByScopeIdFunction(
            MiningInsightService miningInsightService,
            ProcessMiningInsightDtoConverter insightDtoConverter) {
        // Built from the same MiningInsightService and ProcessMiningInsightDtoConverter singletons
        // as the other insight functions.
        return new GetInsightsByScopeIdFunction(
                miningInsightService, insightDtoConverter);
    }

    // SecurityEscalator is what lets the record type existence check run as admin.
    @Bean
    public GetRecordInfoFromMiningProcessFunction getRecordInfoFromMiningProcessFunction(
            MiningProcessService miningProcessService,
            RecordTypeDefinitionService rtdService,
            SecurityEscalator securityEscalator
    ) {
        // The constructor also builds the function's keyword helper with miningProcessId and
        // isForEvent as required non-null keywords, so those declarations are fixed once when this
        // singleton is created.
        return new GetRecordInfoFromMiningProcessFunction(miningProcessService, rtdService, securityEscalator);
    }

    // The bean name differs from the supplier's parameter name. Injection still resolves by type
    // as long as only one IsScopeNameUniqueFunction bean exists.
    @Bean
    public IsScopeNameUniqueFunction checkScopeNameUniqueFunction(MiningScopeService miningScopeService) {
        // Only one dependency is needed here. Uniqueness checking goes through the scope service
        // that the other scope functions also share.
        return new IsScopeNameUniqueFunction(miningScopeService);
    }

    // DoScopesHaveSameContentFunction takes no dependencies.
    @Bean
    public DoScopesHaveSameContentFunction doScopesHaveSameContentFunction() {
        // Because the bean takes no arguments, it has no dependency on the imported configurations
        // and is always creatable.
        return new DoScopesHaveSameContentFunction();
    }

    // Package-private bean methods are still processed by Spring. The function is built from the
    // request handler and the explore-attributes converter.
    @Bean
    AttributeDurationsFunction attributeDurationsFunction(
            MiningRequestServiceHandler miningRequestServiceHandler,
            ExploreAttributesRequestDtoConverter exploreAttributesRequestDtoConverter,
            InsightTextHelper insightTextHelper) {
        // The request service handler and explore-attributes converter are passed in that order to
        // the constructor.
        return new AttributeDurationsFunction(miningRequestServiceHandler, exploreAttributesRequestDtoConverter);
    }

    // Needs only the insight service.
    @Bean
    public GetInsightCountGroupedByScopeFunction getInsightCountGroupedByScopeFunction(MiningInsightService miningInsightService) {
        // The same MiningInsightService singleton serves this count function and every insight
        // lookup function above.
        return new GetInsightCountGroupedByScopeFunction(miningInsightService);
    }

    // Investigation lookup pairs the investigation service with its own DTO converter, separate
    // from the scope and insight converters.
    @Bean
    public GetInvestigationFunction getInvestigationFunction(
            MiningInvestigationService miningInvestigationService,
            ProcessMiningInvestigationDtoConverter investigationDtoConverter) {
        // Arguments are passed in the order the constructor declares, the service first and then
        // the converter.
        return new GetInvestigationFunction(miningInvestigationService, investigationDtoConverter);
    }

    // Takes the SAIL paging converter instead of an investigation DTO converter, so paging input
    // is converted before the investigation service is queried.
    @Bean
    public GetPageOfInvestigationsFunction getPageOfInvestigationsFunction(
            MiningInvestigationService miningInvestigationService,
            SailPagingInfoConverter sailPagingInfoConverter) {
        // The MiningInvestigationService here is the same singleton injected into
        // getInvestigationFunction.
        return new GetPageOfInvestigationsFunction(miningInvestigationService, sailPagingInfoConverter);
    }

    // Though it answers an investigation question, it depends on the insight service and the
    // insight converter, not the investigation service.
    @Bean
    public GetInsightsByInvestigationIdFunction getInsightsByInvestigationIdFunction(
            MiningInsightService miningInsightService,
            ProcessMiningInsightDtoConverter insightDtoConverter) {
        // Adding another function means a new bean method like this one, a matching supplier
        // parameter and a put entry with a distinct FN_ID.
        return new GetInsightsByInvestigationIdFunction(miningInsightService, insightDtoConverter);
    }
}
