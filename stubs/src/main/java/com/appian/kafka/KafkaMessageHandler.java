// Stand-in for the platform's Kafka message (de)serialiser of one topic.
package com.appian.kafka;

public interface KafkaMessageHandler<T> {
  byte[] toKafkaMessageValue(T message);

  T fromKafkaMessageValue(byte[] value);
}
