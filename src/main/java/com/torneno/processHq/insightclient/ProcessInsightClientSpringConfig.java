/*
 * Wires the process insight client and its pluggable strategies into Spring. Three beans implement
 * SuggestFactorsStrategy and five implement GetFactorDetailsStrategy. Each is built from shared
 * text helpers, the potential savings calculator, the service context provider and the feature
 * toggle client, all resolved by type from this context and the imported configurations. Spring
 * gathers every bean of each strategy type into the lists handed to the ProcessInsightClient bean,
 * so declaring a new strategy bean is enough for the client to receive it. Bean method names
 * become bean names, so renaming a method changes the name other code can reference.
 */
package com.torneno.processHq.insightclient;

import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.dtoConverters.insightFindings.ProcessMiningInsightFindingDtoConverter;
import com.torneno.processHq.insightclient.strategy.CaseCountSuggestFactorsStrategy;
import com.torneno.processHq.insightclient.strategy.CaseDurationAttributeGetFactorDetailsStrategy;
import com.torneno.processHq.insightclient.strategy.CaseDurationStructuralGetFactorDetailsStrategy;
import com.torneno.processHq.insightclient.strategy.CaseDurationSuggestFactorsStrategy;
import com.torneno.processHq.insightclient.strategy.CountGetFactorDetailsStrategy;
import com.torneno.processHq.insightclient.strategy.GetFactorDetailsStrategy;
import com.torneno.processHq.insightclient.strategy.OccurrenceSuggestFactorsStrategy;
import com.torneno.processHq.insightclient.strategy.StructuralCaseCountGetDetailsStrategy;
import com.torneno.processHq.insightclient.strategy.StructuralOccurrenceCountGetDetailsStrategy;
import com.torneno.processHq.insightclient.strategy.SuggestFactorsStrategy;
import com.torneno.processHq.utils.MillisToTextConverterUtils;
import com.torneno.processHq.utils.MillisToUnitOfTimeConverterUtils;
import com.torneno.processHq.utils.ProcessHqUtilsSpringConfig;
import com.torneno.processHq.utils.savings.PotentialSavingsCalculator;
import com.torneno.processHq.utils.savings.ProcessHqSavingsUtilSpringConfig;
import com.torneno.processHq.utils.text.InsightFindingsTextHelper;
import com.torneno.processHq.utils.text.InsightOccurrencePotentialSavingsTextHelper;
import com.torneno.processHq.utils.text.InsightPotentialSavingsTextHelper;
import com.torneno.processHq.utils.text.InsightTextHelper;
import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processminingclient.service.ProcessMiningClientService;
import com.torneno.services.spring.ServiceContextProvider;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Importing these configurations puts their beans in the same context, so beans they declare can
 * satisfy the parameters of the factory methods below by type.
 */
@Configuration
@Import({
    AppianSharedSpringConfig.class,
    ProcessHqSavingsUtilSpringConfig.class,
    ProcessHqUtilsSpringConfig.class
})
public class ProcessInsightClientSpringConfig {

    // Suggestion strategy for case duration. The three suggestion beans take the same three
    // collaborators in the same order and differ only in the class they build.
    @Bean
    SuggestFactorsStrategy suggestCaseDurationFactors(PotentialSavingsCalculator potentialSavingsCalculator, ServiceContextProvider serviceContextProvider, FeatureToggleClient featureToggleClient) {
        return new CaseDurationSuggestFactorsStrategy(potentialSavingsCalculator, serviceContextProvider, featureToggleClient);
    }

    // Occurrence counterpart of the case duration suggestion bean, with identical wiring.
    @Bean
    SuggestFactorsStrategy suggestOccurrenceFactors(PotentialSavingsCalculator potentialSavingsCalculator, ServiceContextProvider serviceContextProvider, FeatureToggleClient featureToggleClient) {
        return new OccurrenceSuggestFactorsStrategy(potentialSavingsCalculator, serviceContextProvider, featureToggleClient);
    }

    // Case count counterpart. With the two beans above, this is one of the three
    // SuggestFactorsStrategy beans this class adds to the suggestion list.
    @Bean
    SuggestFactorsStrategy suggestCaseCountFactors(PotentialSavingsCalculator potentialSavingsCalculator, ServiceContextProvider serviceContextProvider, FeatureToggleClient featureToggleClient) {
        return new CaseCountSuggestFactorsStrategy(potentialSavingsCalculator, serviceContextProvider, featureToggleClient);
    }

    // Details strategy for case duration attribute factors. The parameters are listed in a
    // different order from the constructor arguments: the potential savings text helper is passed
    // third, ahead of the millis-to-text converter and the calculator. When either signature
    // changes, check the call against the constructor, not against this parameter list.
    @Bean
    GetFactorDetailsStrategy caseDurationAttributeGetFactorDetails(
        InsightTextHelper textHelper,
        InsightFindingsTextHelper insightFindingsTextHelper,
        MillisToTextConverterUtils millisToTextConverterUtils,
        PotentialSavingsCalculator potentialSavingsCalculator,
        InsightPotentialSavingsTextHelper insightPotentialSavingsTextHelper,
        MillisToUnitOfTimeConverterUtils millisToUnitOfTimeConverterUtils,
        ServiceContextProvider serviceContextProvider,
        FeatureToggleClient featureToggleClient
    ) {
        // Argument order follows the constructor: text helper, findings helper, savings text
        // helper, millis-to-text, calculator, millis-to-unit, context provider, toggle client.
        return new CaseDurationAttributeGetFactorDetailsStrategy(
            textHelper,
            insightFindingsTextHelper, insightPotentialSavingsTextHelper,
            millisToTextConverterUtils,
            potentialSavingsCalculator,
            millisToUnitOfTimeConverterUtils,
            serviceContextProvider,
            featureToggleClient
        );
    }

    // Structural variant of the duration details strategy. It is built from the same eight
    // collaborators and passes them in the same reordered sequence as the attribute variant, so
    // the two constructors must be kept in step.
    @Bean
    GetFactorDetailsStrategy caseDurationStructuralGetFactorDetails(
        InsightTextHelper textHelper,
        InsightFindingsTextHelper insightFindingsTextHelper,
        MillisToTextConverterUtils millisToTextConverterUtils,
        PotentialSavingsCalculator potentialSavingsCalculator,
        InsightPotentialSavingsTextHelper insightPotentialSavingsTextHelper,
        MillisToUnitOfTimeConverterUtils millisToUnitOfTimeConverterUtils,
        ServiceContextProvider serviceContextProvider,
        FeatureToggleClient featureToggleClient
    ) {
        return new CaseDurationStructuralGetFactorDetailsStrategy(
            textHelper,
            insightFindingsTextHelper, insightPotentialSavingsTextHelper,
            millisToTextConverterUtils,
            potentialSavingsCalculator,
            millisToUnitOfTimeConverterUtils,
            serviceContextProvider,
            featureToggleClient
        );
    }

    // First of the three count-based details strategies. They use the occurrence savings text
    // helper instead of the duration savings text helper, take no millisecond converters, and pass
    // their six arguments in parameter order.
    @Bean
    GetFactorDetailsStrategy countGetFactorDetails(InsightTextHelper textHelper,
                                                   InsightFindingsTextHelper insightFindingsTextHelper,
                                                   InsightOccurrencePotentialSavingsTextHelper insightOccurrencePotentialSavingsTextHelper,
                                                   PotentialSavingsCalculator potentialSavingsCalculator,
                                                   ServiceContextProvider serviceContextProvider,
                                                   FeatureToggleClient featureToggleClient) {
        return new CountGetFactorDetailsStrategy(textHelper, insightFindingsTextHelper, insightOccurrencePotentialSavingsTextHelper, potentialSavingsCalculator, serviceContextProvider, featureToggleClient);
    }

  // Bean name ends in GetFactorDetails while the class built is
  // StructuralOccurrenceCountGetDetailsStrategy. Lookups by name must use the method name.
  @Bean
  GetFactorDetailsStrategy structuralOccurrenceCountGetFactorDetails(InsightTextHelper textHelper,
                                                                     InsightFindingsTextHelper insightFindingsTextHelper,
                                                                     InsightOccurrencePotentialSavingsTextHelper insightOccurrencePotentialSavingsTextHelper,
                                                                     PotentialSavingsCalculator potentialSavingsCalculator,
                                                                     ServiceContextProvider serviceContextProvider,
                                                                     FeatureToggleClient featureToggleClient) {
        return new StructuralOccurrenceCountGetDetailsStrategy(textHelper, insightFindingsTextHelper, insightOccurrencePotentialSavingsTextHelper, potentialSavingsCalculator, serviceContextProvider, featureToggleClient);
    }

    // Structural case count variant. It takes the same six collaborators, in the same order, as
    // the two count beans above.
    @Bean
    GetFactorDetailsStrategy structuralCaseCountGetFactorDetails(InsightTextHelper textHelper,
                                                                 InsightFindingsTextHelper insightFindingsTextHelper,
                                                                 InsightOccurrencePotentialSavingsTextHelper insightOccurrencePotentialSavingsTextHelper,
                                                                 PotentialSavingsCalculator potentialSavingsCalculator,
                                                                 ServiceContextProvider serviceContextProvider,
                                                                 FeatureToggleClient featureToggleClient) {
        return new StructuralCaseCountGetDetailsStrategy(textHelper, insightFindingsTextHelper, insightOccurrencePotentialSavingsTextHelper, potentialSavingsCalculator, serviceContextProvider, featureToggleClient);
    }

    // Spring fills each List parameter with every bean of that element type in the context.
    // suggestionStrategies therefore holds the three suggestion beans above and detailsStrategies
    // the five details beans, plus any declared in other loaded configurations. The finding DTO
    // converters are collected the same way.
    @Bean
    ProcessInsightClient processInsightClient(
        ProcessMiningClientService miningClient,
        ProcessMiningCredentialFactory credentialFactory,
        List<SuggestFactorsStrategy> suggestionStrategies,
        List<GetFactorDetailsStrategy> detailsStrategies,
        List<ProcessMiningInsightFindingDtoConverter> findingDtoConverters,
        CustomKpiDtoConverter customKpiDtoConverter,
        FeatureToggleClient featureToggleClient
    ) {
        return new ProcessInsightClient(miningClient, credentialFactory, suggestionStrategies, detailsStrategies, findingDtoConverters, customKpiDtoConverter, featureToggleClient);
    }
}
