/*
 * Spring configuration for mining-process-updated messaging: it imports other configuration
 * classes and declares the beans that validate, send and consume those messages. Constructor
 * parameters on each bean method are filled by type from the combined context, so services defined
 * by the imported configurations arrive here without being named. The two validators feed one
 * consumer as a list. The topic and the three consumers share singletons such as the message
 * handler, the KafkaTopicManager and the SpringSecurityContext. The outbound side is a
 * MiningJobObserver built from that same topic manager.
 */
package com.torneno.processHq.messaging.process;

import com.appian.kafka.KafkaInAeSpringConfig;
import com.appian.kafka.KafkaTopicManager;
import com.torneno.features.EngFeatureTogglesSpringConfig;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningProcessServiceSpringConfig;
import com.torneno.miningdatasync.service.MiningJobObserver;
import com.torneno.processHq.invalidScope.InvalidScopeSpringConfig;
import com.torneno.processHq.messaging.KafkaMessageSenderMiningJobObserver;
import com.torneno.processHq.messaging.ProcessHqKafkaMessageHandler;
import com.torneno.processHq.messaging.process.alert.KpiAlertHandlerProvider;
import com.torneno.processHq.messaging.process.alert.MiningKpiAlertCalculationSpringConfig;
import com.torneno.processHq.persistence.ProcessHqPersistenceSpringConfig;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.processHq.persistence.service.MiningInvestigationService;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.processHq.requestGeneration.MiningKpiToRequestGenerator;
import com.torneno.processHq.requestGeneration.ProcessHqRequestGenerationSpringConfig;
import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processmining.serviceHandler.MiningRequestServiceHandler;
import com.torneno.processmining.serviceHandler.ProcessMiningServiceHandlerSpringConfig;
import com.torneno.processminingclient.service.ProcessMiningClientService;
import com.torneno.processminingclient.service.ProcessMiningClientServiceSpringConfig;
import com.torneno.security.auth.SecurityContextHelperSpringConfig;
import com.torneno.security.auth.SpringSecurityContext;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Wires the beans that publish and consume mining-process-updated messages.
 */
@Configuration
@Import({
    // Importing these configurations puts their beans in this context, so parameters below such as
    // FeatureToggleClient, KafkaTopicManager and SpringSecurityContext can be resolved by type.
    EngFeatureTogglesSpringConfig.class,
    KafkaInAeSpringConfig.class,
    InvalidScopeSpringConfig.class,
    MiningKpiAlertCalculationSpringConfig.class,
    MiningProcessServiceSpringConfig.class,
    ProcessHqPersistenceSpringConfig.class,
    ProcessHqRequestGenerationSpringConfig.class,
    ProcessMiningClientServiceSpringConfig.class,
    ProcessMiningServiceHandlerSpringConfig.class,
    SecurityContextHelperSpringConfig.class
})
public class MiningProcessMessagingSpringConfig {

    // A bean of its own so the insight validator below receives this same instance.
    @Bean
    InsightWarningsProcessor insightWarningsProcessor(MiningInsightService miningInsightService) {
        // The processor wraps the same MiningInsightService singleton that insightValidator also
        // receives.
        return new InsightWarningsProcessor(miningInsightService);
    }

    // This validator and insightValidator are both MiningProcessUpdatedValidator beans. Spring
    // gathers them into the list injected into the invalid-downstream consumer.
    @Bean
    MiningProcessUpdatedValidator miningScopeValidator(
            MiningScopeService miningScopeService,
            InvalidScopeCalculator invalidScopeCalculator,
            FeatureToggleClient featureToggleClient
    ) {
        // The return type is the interface, so Spring treats this bean as a candidate for any
        // MiningProcessUpdatedValidator injection point.
        return new MiningProcessUpdatedScopeValidator(miningScopeService, invalidScopeCalculator, featureToggleClient);
    }

    // There are two beans of type MiningProcessUpdatedValidator, so any point that injects a
    // single validator, rather than a list, would find two candidates and need a qualifier.
    @Bean
    MiningProcessUpdatedValidator insightValidator(
            MiningInsightService miningInsightService,
            InsightWarningsProcessor insightWarningsProcessor
    ) {
        // Receives the InsightWarningsProcessor bean from this class rather than building its own.
        return new MiningProcessUpdatedInsightValidator(miningInsightService, insightWarningsProcessor);
    }

    // Declared once and passed by parameter to the topic bean. That way both see one instance, not
    // a new handler per use.
    @Bean
    ProcessHqKafkaMessageHandler processHqKafkaMessageHandler() {
        return new ProcessHqKafkaMessageHandler();
    }

    // The topic shares the handler bean defined just above.
    @Bean
    MiningProcessUpdatedKafkaTopic miningProcessUpdatedKafkaTopic(ProcessHqKafkaMessageHandler processHqKafkaMessageHandler) {
        // The topic gets its handler only through this constructor argument.
        return new MiningProcessUpdatedKafkaTopic(processHqKafkaMessageHandler);
    }

    @Bean
    MiningProcessUpdatedTopicConfiguration miningProcessUpdatedTopicConfiguration() {
        // Built with no arguments. No bean method in this class takes it as a parameter, so it
        // reaches its users only through injection elsewhere in the context.
        return new MiningProcessUpdatedTopicConfiguration();
    }

    // Declared by its interface type. It is built from the same KafkaTopicManager the consumers
    // register with.
    @Bean
    MiningJobObserver kafkaMessageSenderMiningJobObserver(KafkaTopicManager kafkaTopicManager) {
        // Callers that ask for a MiningJobObserver get this Kafka-sending implementation.
        return new KafkaMessageSenderMiningJobObserver(kafkaTopicManager);
    }

    // The consumer registers itself with the topic manager in its constructor, so creating this
    // bean is what subscribes it to the topic.
    @Bean
    MiningProcessUpdatedInvalidDownstreamKafkaConsumer miningProcessUpdatedInvalidScopeKafkaConsumer(
            List<MiningProcessUpdatedValidator> miningProcessUpdatedValidators,
            KafkaTopicManager kafkaTopicManager,
            MiningProcessAttributeAndActivitiesGetter attributeAndActivitiesGetter,
            SpringSecurityContext springSecurityContext
    ) {
        // The bean name keeps "InvalidScope" while the class says "InvalidDownstream". Other beans
        // refer to it by that bean name. Arguments go through in the order the method declares
        // them.
        return new MiningProcessUpdatedInvalidDownstreamKafkaConsumer(miningProcessUpdatedValidators, kafkaTopicManager, attributeAndActivitiesGetter, springSecurityContext);
    }

    @Bean
    MiningProcessUpdatedKafkaConsumer miningProcessUpdatedKafkaConsumer(
            MiningInvestigationService miningInvestigationService,
            SpringSecurityContext springSecurityContext,
            KafkaTopicManager kafkaTopicManager,
            MiningRequestServiceHandler miningRequestServiceHandler
    ) {
        // Unlike the invalid-downstream consumer, this one takes no validators. It gets the
        // investigation service and request handler along with the shared security context and
        // topic manager.
        return new MiningProcessUpdatedKafkaConsumer(miningInvestigationService, springSecurityContext, kafkaTopicManager, miningRequestServiceHandler);
    }

    // Gets the same security context and topic manager as the consumer above, plus the services it
    // needs for KPI alerts.
    @Bean
    MiningProcessUpdatedKpiAlertKafkaConsumer miningProcessUpdatedKpiAlertKafkaConsumer(
            SpringSecurityContext springSecurityContext,
            KafkaTopicManager kafkaTopicManager,
            FeatureToggleClient featureToggleClient,
            MiningKpiService miningKpiService,
            MiningKpiToRequestGenerator miningKpiToRequestGenerator,
            ProcessMiningClientService processMiningClientService,
            ProcessMiningCredentialFactory processMiningCredentialsFactory,
            MiningProcessService miningProcessService,
            KpiAlertHandlerProvider kpiAlertHandlerProvider
    ) {
        // All nine injected dependencies are passed straight through. Changing the constructor's
        // parameter list means changing this call and the bean method's parameters together.
        return new MiningProcessUpdatedKpiAlertKafkaConsumer(
            springSecurityContext,
            kafkaTopicManager,
            featureToggleClient,
            miningKpiService,
            miningKpiToRequestGenerator,
            processMiningClientService,
            processMiningCredentialsFactory,
            miningProcessService,
            kpiAlertHandlerProvider
        );
    }
}
