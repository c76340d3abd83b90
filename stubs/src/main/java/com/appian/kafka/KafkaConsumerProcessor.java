// Stand-in for the platform's Kafka consumer contract: receives the messages of the topics it registers for.
package com.appian.kafka;

import java.util.List;
import java.util.Properties;

public interface KafkaConsumerProcessor<T> {
  Class<T> getSupportedMessageType();

  /** Returns how many messages were handled. */
  int processMessages(List<T> dataItems);

  /** Called when delivery failed and the messages are dropped. */
  void onDeadLetteringDataItems(List<T> dataItems);

  default void overrideConsumerProperties(Properties consumerProperties) {
  }
}
