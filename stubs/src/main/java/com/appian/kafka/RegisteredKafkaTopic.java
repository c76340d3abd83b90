// Stand-in for the platform's topic declaration: a topic name and the handler that (de)serialises its messages.
package com.appian.kafka;

public interface RegisteredKafkaTopic<T> {
  String getTopicName();

  KafkaMessageHandler<T> getMessageHandler();
}
