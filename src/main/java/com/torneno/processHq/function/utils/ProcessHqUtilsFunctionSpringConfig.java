/*
 * Builds each Process HQ utility expression function as a Spring bean and publishes them through
 * two suppliers. Collaborators such as the converter utilities, text helpers, feature toggle
 * client and branding facade arrive as bean-method parameters, which Spring resolves by type.
 * processHqUtilsFunctionSupplier takes the function beans as parameters and maps each under its
 * class's FN_ID. processHqUtilsSpecialFunctionSupplier maps one id to a factory built from
 * security and record services. Adding a function takes three steps: a bean method, a parameter on
 * the supplier method, and a put with its FN_ID.
 */
package com.torneno.processHq.function.utils;

import com.torneno.ag.AgSpringConfig;
import com.torneno.common.config.AppianPersistenceSpringConfig;
import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.common.crypto.KeyStoreConfig;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.fn.SpecialFunctionSupplier;
import com.torneno.core.expr.tree.SpecialFactory;
import com.torneno.datafabricdependency.DataFabricDependencyServiceSpringConfig;
import com.torneno.datafabricdependency.service.DataFabricDependencyService;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningProcessServiceSpringConfig;
import com.torneno.processHq.branding.ProcessHqBrandingFacade;
import com.torneno.processHq.branding.ProcessHqBrandingSpringConfig;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.ProcessMiningCustomKpiConvertersSpringConfig;
import com.torneno.processHq.dtoConverters.insightFindings.ProcessMiningInsightFindingDtoConverter;
import com.torneno.processHq.function.utils.urlencoding.ProcessHqUrlDecodeIdFunction;
import com.torneno.processHq.function.utils.urlencoding.ProcessHqUrlEncodeIdFunction;
import com.torneno.processHq.insightclient.functions.ProcessHqInsightClientFunctionHelper;
import com.torneno.processHq.insightclient.functions.ProcessHqInsightClientFunctionSpringConfig;
import com.torneno.processHq.utils.MillisToTextConverterUtils;
import com.torneno.processHq.utils.MillisToUnitOfTimeConverterUtils;
import com.torneno.processHq.utils.ProcessHqUtilsSpringConfig;
import com.torneno.processHq.utils.text.InsightFindingsTextHelper;
import com.torneno.processHq.utils.text.InsightOccurrencePotentialSavingsTextHelper;
import com.torneno.processHq.utils.text.InsightPotentialSavingsTextHelper;
import com.torneno.processHq.utils.text.PotentialReductionTextHelper;
import com.torneno.record.RecordCommonSpringConfig;
import com.torneno.record.service.DataStewardPrivilegeEscalator;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.security.SecuritySpringConfig;
import com.torneno.security.auth.SecurityContextHelperSpringConfig;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.suiteapi.personalization.GroupService;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableMap;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Defines the Process HQ utility expression functions and registers them by id. The imported
 * configurations supply the helpers, converters and services injected below.
 */
@Configuration
@Import({ AgSpringConfig.class,
        AppianPersistenceSpringConfig.class,
        AppianSharedSpringConfig.class,
        DataFabricDependencyServiceSpringConfig.class,
        MiningProcessServiceSpringConfig.class,
        ProcessHqInsightClientFunctionSpringConfig.class,
        ProcessMiningCustomKpiConvertersSpringConfig.class,
        ProcessHqUtilsSpringConfig.class,
        ProcessHqBrandingSpringConfig.class,
        RecordCommonSpringConfig.class,
        SecurityContextHelperSpringConfig.class,
        SecuritySpringConfig.class })
public class ProcessHqUtilsFunctionSpringConfig {

    // Singleton scope is the Spring default, so the MillisToTextConverterUtils instance passed
    // here is the same one AutoDetectKpiDurationUnitFn receives further down.
    @Bean
    public ConvertMillisToTextFormatFn convertMillisToTextFormatFn(MillisToTextConverterUtils millisToTextConverterUtils,
            FeatureToggleClient featureToggleClient) {
        return new ConvertMillisToTextFormatFn(millisToTextConverterUtils, featureToggleClient);
    }

    // This takes a different converter type, MillisToUnitOfTimeConverterUtils, from the bean
    // above, along with the same shared FeatureToggleClient bean.
    @Bean
    public ConvertMillisToUnitOfTimeFn convertMillisToUnitOfTimeFn(MillisToUnitOfTimeConverterUtils millisToUnitOfTimeConverterUtils,
            FeatureToggleClient featureToggleClient) {
        return new ConvertMillisToUnitOfTimeFn(millisToUnitOfTimeConverterUtils, featureToggleClient);
    }

    // This function and the next few are built with no constructor arguments, so their beans
    // depend on nothing from the imported configurations.
    @Bean
    public ConvertMillisToCondensedTextInUnitOfTimeFn convertMillisToCondensedTextInUnitOfTimeFn() {
        return new ConvertMillisToCondensedTextInUnitOfTimeFn();
    }

    @Bean
    public ConvertUnitOfTimeToMillisFn convertUnitOfTimeToMillisFn() {
        return new ConvertUnitOfTimeToMillisFn();
    }

    @Bean
    public GetBigTimeUnitForDurationFn getBigTimeUnitForDurationFn() {
        return new GetBigTimeUnitForDurationFn();
    }

    @Bean
    public FormatCondensedCurrencyFn formatCondensedCurrencyFn() {
        return new FormatCondensedCurrencyFn();
    }

    // The bean is named formatNumberFn rather than after its class, and the supplier's parameter
    // uses the same name.
    @Bean
    public ProcessHqFormatNumberFn formatNumberFn() {
        // The map entry uses ProcessHqFormatNumberFn.FN_ID, so the function's id comes from the
        // class constant and not from the bean name formatNumberFn.
        return new ProcessHqFormatNumberFn();
    }

    // The method name differs from the supplier parameter name
    // transformAggregationResultsForAutomationTrendFn. Injection works because only one bean has
    // this type. A second bean of this type would need matching names or a qualifier.
    @Bean
    public TransformAggregationResultsForAutomationTrendFn transformGroupingForAutomationAggregateFn() {
        // The function is registered under TransformAggregationResultsForAutomationTrendFn.FN_ID,
        // so the mismatched bean name has no effect on the id that expressions call.
        return new TransformAggregationResultsForAutomationTrendFn();
    }

    // The two insight text functions and the reduction text function all take a
    // CustomKpiDtoConverter. Spring resolves it by type, so one converter bean serves all three. A
    // second bean of that type would need a qualifier or matching parameter names here and below.
    @Bean
    public BuildInsightFindingsTextListFn buildInsightFindingsTextListFn(InsightFindingsTextHelper insightFindingsTextHelper,
            CustomKpiDtoConverter kpiDtoConverter, ProcessHqInsightClientFunctionHelper helper) {
        return new BuildInsightFindingsTextListFn(insightFindingsTextHelper, kpiDtoConverter, helper);
    }
    
    // The helper parameter is named functionHelper here and helper above. That naming difference
    // is harmless while only one ProcessHqInsightClientFunctionHelper bean exists, because the
    // match is made by type.
    @Bean
    public BuildInsightPotentialSavingsTextFn buildInsightPotentialSavingsTextFn(InsightPotentialSavingsTextHelper insightPotentialSavingsTextHelper,
            InsightOccurrencePotentialSavingsTextHelper insightOccurrencePotentialSavingsTextHelper, CustomKpiDtoConverter kpiDtoConverter, 
            ProcessHqInsightClientFunctionHelper functionHelper) {
        return new BuildInsightPotentialSavingsTextFn(insightPotentialSavingsTextHelper, insightOccurrencePotentialSavingsTextHelper, kpiDtoConverter, functionHelper);
    }

    // Unlike the two insight text functions above, this one receives no
    // ProcessHqInsightClientFunctionHelper, only its text helper and the KPI converter.
    @Bean
    public BuildInsightPotentialReductionTextFn buildInsightPotentialReductionTextFn(PotentialReductionTextHelper potentialReductionTextHelper,
            CustomKpiDtoConverter customKpiDtoConverter) {
        return new BuildInsightPotentialReductionTextFn(potentialReductionTextHelper, customKpiDtoConverter);
    }
    
    // ParseTextWithMarkupFn is a beta-supported function, so it needs the feature toggle client at
    // construction.
    @Bean 
    public ParseTextWithMarkupFn parseTextWithMarkupFn(FeatureToggleClient featureToggleClient){
        // Spring calls this method once per context, so a single ParseTextWithMarkupFn instance
        // serves every evaluation, and its keyword helper is built along with that instance.
        return new ParseTextWithMarkupFn(featureToggleClient);
    }

    @Bean
    public GetAnalysisStartTimeFn getAnalysisStartTimeFn() {
        return new GetAnalysisStartTimeFn();
    }

    @Bean
    public ConvertDurationToAverageTimeUnitFn convertDurationToAverageTimeUnitFn() {
        return new ConvertDurationToAverageTimeUnitFn();
    }

    @Bean
    public ConvertSlaDurationToMillisFn convertSlaDurationToMillisFn() {
        return new ConvertSlaDurationToMillisFn();
    }

    // Encode and decode each take the injected Supplier<KeyStoreConfig>. The supplier is passed
    // rather than a KeyStoreConfig, so the configuration is read through it rather than fixed at
    // startup.
    @Bean
    public ProcessHqUrlEncodeIdFunction processHqUrlEncodeIdFunction(Supplier<KeyStoreConfig> keyStoreConfigSupplier) {
        // Encode and decode receive the same Supplier bean, so both read their key store
        // configuration from one source.
        return new ProcessHqUrlEncodeIdFunction(keyStoreConfigSupplier);
    }

    @Bean
    public ProcessHqUrlDecodeIdFunction processHqUrlDecodeIdFunction(Supplier<KeyStoreConfig> keyStoreConfigSupplier) {
        return new ProcessHqUrlDecodeIdFunction(keyStoreConfigSupplier);
    }
    
    // This is one of four beans in this class that receive FeatureToggleClient, and all four share
    // the single client bean.
    @Bean 
    public InternationalizeDatesFn internationalizeDatesFn(FeatureToggleClient featureToggleClient) {
        return new InternationalizeDatesFn(featureToggleClient);
    }

    // Spring injects every ProcessMiningInsightFindingDtoConverter bean in the context as this
    // list. A new converter bean is picked up without changing this method.
    @Bean
    public FindingsConversionUtils findingsConversionUtils(List<ProcessMiningInsightFindingDtoConverter> insightFindingConverters) {
        // This is the only bean in this class that the function supplier does not take as a
        // parameter, so it is not registered under any function id here.
        return new FindingsConversionUtils(insightFindingConverters);
    }

    @Bean
    public ConvertKpiToFilterFn convertKpiToFilterFn() {
        return new ConvertKpiToFilterFn();
    }

    // This shares MillisToTextConverterUtils with ConvertMillisToTextFormatFn, so a change to that
    // utility affects both functions.
    @Bean
    public AutoDetectKpiDurationUnitFn autoDetectKpiDurationUnitFn(MillisToTextConverterUtils millisToTextConverterUtils) {
        return new AutoDetectKpiDurationUnitFn(millisToTextConverterUtils);
    }

    // The facade is only stored here. The function calls it on each evaluation, not at
    // construction.
    @Bean
    public ShouldUsePhqDarkThemeForCurrentUserFn shouldUsePhqDarkThemeForCurrentUserFn(ProcessHqBrandingFacade processHqBrandingFacade) {
        return new ShouldUsePhqDarkThemeForCurrentUserFn(processHqBrandingFacade);
    }

    // This bean and the special supplier are package-private methods. Spring still registers them,
    // and the public supplier beans depend on them by type.
    @Bean
    ConvertDurationValueToBoundariesInMillisFn convertDurationValueToBoundariesInMillisFn() {
        // This is the first entry in the supplier map. Entry order does not affect lookup, which
        // goes by id.
        return new ConvertDurationValueToBoundariesInMillisFn();
    }

    @Bean
    public  GetEventToCaseRelationshipUuidsFn getEventToCaseRelationshipUuidsFn(RecordTypeDefinitionService recordTypeDefinitionService) {
        // RecordTypeDefinitionService is also handed to the special function factory below, and
        // both receive the same bean.
        return new GetEventToCaseRelationshipUuidsFn(recordTypeDefinitionService);
    }

    @Bean
    public ApproximateMedianOfMediansFn approximateMedianOfMediansFn() {
        return new ApproximateMedianOfMediansFn();
    }

    @Bean
    public ConvertMillisToDaysFn convertMillisToDaysFn() {
        return new ConvertMillisToDaysFn();
    }
    

    // Functions are callable only after they are put into this map under their FN_ID. A function
    // defined as a bean above but left out of the map is not provided by this supplier.
    @Bean
    public FunctionSupplier processHqUtilsFunctionSupplier(ConvertDurationValueToBoundariesInMillisFn convertDurationValueToBoundariesInMillisFn,
            ConvertKpiToFilterFn convertKpiToFilterFn, ConvertMillisToTextFormatFn convertMillisToTextFormatFn,
            ConvertMillisToUnitOfTimeFn convertMillisToUnitOfTimeFn, ConvertMillisToCondensedTextInUnitOfTimeFn convertMillisToCondensedTextInUnitOfTimeFn,
            GetBigTimeUnitForDurationFn getBigTimeUnitForDurationFn, BuildInsightFindingsTextListFn buildInsightFindingsTextListFn,
            BuildInsightPotentialSavingsTextFn buildInsightPotentialSavingsTextFn, BuildInsightPotentialReductionTextFn buildInsightPotentialReductionTextFn, 
            ParseTextWithMarkupFn parseTextWithMarkupFn, ConvertUnitOfTimeToMillisFn convertUnitOfTimeToMillisFn,
            ConvertSlaDurationToMillisFn convertSlaDurationToMillisFn, GetAnalysisStartTimeFn getAnalysisStartTimeFn,
            ConvertDurationToAverageTimeUnitFn convertDurationToAverageTimeUnitFn,
            ProcessHqUrlEncodeIdFunction processHqUrlEncodeIdFunction, ProcessHqUrlDecodeIdFunction processHqUrlDecodeIdFunction,
            ProcessHqFormatNumberFn formatNumberFn, TransformAggregationResultsForAutomationTrendFn transformAggregationResultsForAutomationTrendFn, 
            FormatCondensedCurrencyFn formatCondensedCurrencyFn, InternationalizeDatesFn internationalizeDatesFn, 
            AutoDetectKpiDurationUnitFn autoDetectKpiDurationUnitFn, ShouldUsePhqDarkThemeForCurrentUserFn shouldUsePhqDarkThemeForCurrentUserFn,
            GetEventToCaseRelationshipUuidsFn getEventToCaseRelationshipUuidsFn,
            ApproximateMedianOfMediansFn approximateMedianOfMediansFn, ConvertMillisToDaysFn convertMillisToDaysFn) {
        // ImmutableMap.Builder.build throws on duplicate keys, so two functions sharing an FN_ID
        // fail context startup instead of one silently replacing the other.
        ImmutableMap<Id, Function> fns =
                ImmutableMap.<Id, Function>builder()
                        .put(ConvertDurationValueToBoundariesInMillisFn.FN_ID, convertDurationValueToBoundariesInMillisFn)
                        .put(ConvertKpiToFilterFn.FN_ID, convertKpiToFilterFn)
                        .put(ConvertMillisToTextFormatFn.FN_ID, convertMillisToTextFormatFn)
                        .put(ConvertMillisToUnitOfTimeFn.FN_ID, convertMillisToUnitOfTimeFn)
                        .put(ConvertMillisToCondensedTextInUnitOfTimeFn.FN_ID, convertMillisToCondensedTextInUnitOfTimeFn)
                        .put(GetBigTimeUnitForDurationFn.FN_ID, getBigTimeUnitForDurationFn)
                        .put(BuildInsightFindingsTextListFn.FN_ID, buildInsightFindingsTextListFn)
                        .put(BuildInsightPotentialSavingsTextFn.FN_ID, buildInsightPotentialSavingsTextFn)
                        .put(BuildInsightPotentialReductionTextFn.FN_ID, buildInsightPotentialReductionTextFn)
                        .put(ParseTextWithMarkupFn.FN_ID, parseTextWithMarkupFn)
                        .put(ConvertUnitOfTimeToMillisFn.FN_ID, convertUnitOfTimeToMillisFn)
                        .put(ConvertSlaDurationToMillisFn.FN_ID, convertSlaDurationToMillisFn)
                        .put(GetAnalysisStartTimeFn.FN_ID, getAnalysisStartTimeFn)
                        .put(ConvertDurationToAverageTimeUnitFn.FN_ID, convertDurationToAverageTimeUnitFn)
                        .put(ProcessHqUrlEncodeIdFunction.FN_ID, processHqUrlEncodeIdFunction)
                        .put(ProcessHqUrlDecodeIdFunction.FN_ID, processHqUrlDecodeIdFunction)
                        .put(ProcessHqFormatNumberFn.FN_ID, formatNumberFn)
                        .put(FormatCondensedCurrencyFn.FN_ID, formatCondensedCurrencyFn)
                        .put(InternationalizeDatesFn.FN_ID, internationalizeDatesFn)
                        .put(TransformAggregationResultsForAutomationTrendFn.FN_ID, transformAggregationResultsForAutomationTrendFn)
                        .put(AutoDetectKpiDurationUnitFn.FN_ID, autoDetectKpiDurationUnitFn)
                        .put(ShouldUsePhqDarkThemeForCurrentUserFn.FN_ID, shouldUsePhqDarkThemeForCurrentUserFn)
                        .put(GetEventToCaseRelationshipUuidsFn.FN_ID, getEventToCaseRelationshipUuidsFn)
                        .put(ApproximateMedianOfMediansFn.FN_ID, approximateMedianOfMediansFn)
                        .put(ConvertMillisToDaysFn.FN_ID, convertMillisToDaysFn)
                        .build();
        // The map passed in is immutable, so the set of registered functions is fixed once this
        // bean is created.
        return new FunctionSupplier(fns);
    }

    // Special functions are registered through factories rather than instances.
    // EvalWithDataStewardSecurityContextFn receives the escalators, security context and services
    // it needs when its factory is built.
    @Bean
    SpecialFunctionSupplier processHqUtilsSpecialFunctionSupplier(DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator,
            SecurityEscalator securityEscalator, RecordTypeDefinitionService recordTypeDefinitionService,
            SecurityContextProvider securityContextProvider, KdbRdbmsIdBinder kdbRdbmsIdBinder,
            GroupService groupService, MiningProcessService miningProcessService, DataFabricDependencyService dataFabricDependencyService) {
        // This map has one entry. New special functions go here, not into the FunctionSupplier
        // above.
        ImmutableMap<Id, SpecialFactory> functions = ImmutableMap.<Id, SpecialFactory>builder()
                        .put(EvalWithDataStewardSecurityContextFn.FN_ID, EvalWithDataStewardSecurityContextFn.getSpecialFactory(dataStewardPrivilegeEscalator, securityEscalator,
                                    recordTypeDefinitionService, securityContextProvider, kdbRdbmsIdBinder, groupService, miningProcessService,
                                        dataFabricDependencyService))
                                                .build();
        // The escalators, security context provider and services are handed to getSpecialFactory
        // once, when this bean is created, and the resulting map cannot change afterwards.
        return new SpecialFunctionSupplier(functions);
    }
}
