// Stand-in for the platform's Kafka Spring config: declares the in-process topic manager.
package com.appian.kafka;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class KafkaInAeSpringConfig {
  @Bean
  public KafkaTopicManager kafkaTopicManager(ObjectProvider<RegisteredKafkaTopic<?>> topics) {
    return new KafkaTopicManager(topics);
  }
}
