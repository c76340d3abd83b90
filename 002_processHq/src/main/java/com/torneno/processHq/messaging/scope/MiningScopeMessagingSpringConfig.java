package com.torneno.processHq.messaging.scope;

import com.appian.kafka.KafkaInAeSpringConfig;
import com.torneno.security.auth.SecurityContextHelperSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Pulls in the Kafka and security-context Spring configs that this module's messaging beans are
 * wired alongside.
 */
@Configuration
@Import({
  KafkaInAeSpringConfig.class,
  SecurityContextHelperSpringConfig.class,
})
public class MiningScopeMessagingSpringConfig {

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

  @Bean
  MiningScopeUpdatedTopicConfiguration miningScopeUpdatedTopicConfiguration() {
    return new MiningScopeUpdatedTopicConfiguration();
  }
}
