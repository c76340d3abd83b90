/*
 * Spring configuration that registers the beans for mining-scope-updated Kafka messages: a message
 * handler, a topic wrapped around that handler, a topic configuration and a consumer. Spring
 * builds each bean from its factory method and resolves the method parameters from beans in the
 * context, which includes the imported Kafka, persistence and security configs.
 */
package com.torneno.processHq.messaging.scope;

import com.appian.kafka.KafkaInAeSpringConfig;
import com.appian.kafka.KafkaTopicManager;
import com.torneno.processHq.persistence.ProcessHqPersistenceSpringConfig;
import com.torneno.processHq.persistence.service.MiningInvestigationService;
import com.torneno.processmining.serviceHandler.MiningRequestServiceHandler;
import com.torneno.security.auth.SecurityContextHelperSpringConfig;
import com.torneno.security.auth.SpringSecurityContext;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Pulls in the Kafka, persistence and security-context Spring configs that this module's messaging beans are
 * wired alongside.
 */
@Configuration
@Import({
  KafkaInAeSpringConfig.class,
  ProcessHqPersistenceSpringConfig.class,
  SecurityContextHelperSpringConfig.class,
})
public class MiningScopeMessagingSpringConfig {

  // Under the default singleton scope, Spring calls this once and reuses the result wherever the
  // handler type is injected.
  @Bean
  MiningScopeUpdatedKafkaMessageHandler miningScopeUpdatedKafkaMessageHandler() {
    return new MiningScopeUpdatedKafkaMessageHandler();
  }

  // The topic receives the handler bean by injection, so both share one handler instance.
  @Bean
  MiningScopeUpdatedKafkaTopic miningScopeUpdatedKafkaTopic(
      MiningScopeUpdatedKafkaMessageHandler miningScopeUpdatedKafkaMessageHandler
  ) {
    return new MiningScopeUpdatedKafkaTopic(miningScopeUpdatedKafkaMessageHandler);
  }

  // Takes no dependencies and is not passed to the topic or consumer in this class.
  @Bean
  MiningScopeUpdatedTopicConfiguration miningScopeUpdatedTopicConfiguration() {
    return new MiningScopeUpdatedTopicConfiguration();
  }

  // Context startup fails if any of these four parameter types has no bean or more than one
  // candidate.
  @Bean
  MiningScopeUpdatedKafkaConsumer miningScopeUpdatedKafkaConsumer(
      MiningInvestigationService miningInvestigationService,
      SpringSecurityContext springSecurityContext,
      KafkaTopicManager kafkaTopicManager,
      MiningRequestServiceHandler miningRequestServiceHandler
  ) {
    return new MiningScopeUpdatedKafkaConsumer(miningInvestigationService, springSecurityContext, kafkaTopicManager, miningRequestServiceHandler);
  }
}
