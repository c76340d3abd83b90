/*
 * Wires the copilot's process-insights beans into Spring. Two helpers reach the process-mining
 * service. The package-private facade delegates every call to one of them. The insight-summary
 * producer turns a MiningInsight into extra prompt JSON and reuses the same ProcessMiningHelper to
 * fetch average case durations. Spring resolves each factory method's parameters by type from this
 * class, the imported configurations and the rest of the context, so beans are created in
 * dependency order rather than method order.
 */
package com.torneno.processHq.copilot;

import com.torneno.copilot.generation.CopilotPromptExtraContentProducer;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.processHq.function.businessProcess.GetCategoricalAttributeFieldsFunction;
import com.torneno.processHq.function.businessProcess.GetNumericCaseAttributeFieldsFunction;
import com.torneno.processHq.function.businessProcess.ProcessHqBusinessProcessFunctionSpringConfig;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.utils.MillisToTextConverterUtils;
import com.torneno.processHq.utils.text.InsightTextHelper;
import com.torneno.processHq.utils.text.ProcessHqTextUtilsSpringConfig;
import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processmining.serviceHandler.ProcessMiningServiceHandlerSpringConfig;
import com.torneno.processminingclient.service.ProcessMiningClientService;
import com.torneno.processminingclient.service.ProcessMiningClientServiceSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Each bean below has the default singleton scope, so the helper handed to the facade and to the
 * producer is one shared instance.
 */
@Configuration
@Import({
        // These imports supply the client service, credential factory and attribute-field function
        // beans that the factory methods below take as parameters.
        ProcessHqBusinessProcessFunctionSpringConfig.class,
        ProcessHqTextUtilsSpringConfig.class,
        ProcessMiningClientServiceSpringConfig.class,
        ProcessMiningServiceHandlerSpringConfig.class
})
public class ProcessInsightsGenerationFacadeSpringConfig {
    // Both helpers are built from the same client service and credential factory beans, so they
    // reach the mining service with the same credentials source.
    @Bean
    public ProcessMiningHelper processMiningHelper(MiningProcessService miningProcessService,
                                                   ProcessMiningClientService processMiningClientService,
                                                   ProcessMiningCredentialFactory processMiningCredentialFactory) {
        // Only this helper takes the mining process service. The facade routes
        // getMiningProcessByLogId and getSortedActivities through it.
        return new ProcessMiningHelper(miningProcessService, processMiningClientService, processMiningCredentialFactory);
    }

    @Bean
    public ProcessMiningAttributeHelper processMiningAttributeHelper(ProcessMiningClientService processMiningClientService,
                                                                     ProcessMiningCredentialFactory processMiningCredentialFactory,
                                                                     GetCategoricalAttributeFieldsFunction getCategoricalAttributeFieldsFunction,
                                                                     GetNumericCaseAttributeFieldsFunction getNumericCaseAttributeFieldsFunction) {
        // The facade's categorical and numeric attribute methods delegate to this helper, which
        // receives both field-function beans here alongside the shared client and credentials.
        return new ProcessMiningAttributeHelper(processMiningClientService, processMiningCredentialFactory,
                getCategoricalAttributeFieldsFunction, getNumericCaseAttributeFieldsFunction);
    }

    // The facade constructor is package-private, so this configuration, in the same package, is
    // where it gets built, wired with the two helper beans defined above.
    @Bean
    public ProcessInsightsGenerationFacade processInsightsGenerationFacade(ProcessMiningHelper processMiningHelper,
                                                                                 ProcessMiningAttributeHelper processMiningAttributeHelper) {
        // The bean is exposed under the interface type, so injection points depend only on
        // ProcessInsightsGenerationFacade.
        return new ProcessInsightsGenerationFacadeImpl(processMiningHelper, processMiningAttributeHelper);
    }

    // Declared with the generic producer interface, so consumers inject it as
    // CopilotPromptExtraContentProducer<MiningInsight> and Spring matches on that type argument.
    @Bean
    public CopilotPromptExtraContentProducer<MiningInsight> miningInsightSummaryExtraContentProducer(MillisToTextConverterUtils millisToTextConverterUtils,
                                                                                                    ProcessMiningHelper processMiningHelper,
                                                                                                    InsightTextHelper insightTextHelper) {
        // The producer calls the helper only for non-count insights with no direct-sequence or
        // activity finding. A failure there surfaces as a RuntimeException.
        return new MiningInsightSummaryExtraContentProducer(millisToTextConverterUtils, processMiningHelper, insightTextHelper);
    }
}
