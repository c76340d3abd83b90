// Stand-in for the platform's Kafka topic manager: topics live in process; a sent message is serialised by its
// topic's handler and handed to every consumer registered for that topic, in the sending thread (or, when a
// transaction is active, after the commit in a thread of their own, as a real producer's message is only seen once
// committed).
package com.appian.kafka;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class KafkaTopicManager {
  private static final Logger LOG = Logger.getLogger(KafkaTopicManager.class);

  private record Registration(String consumerGroup, KafkaConsumerProcessor<?> processor) {
  }

  private final ObjectProvider<RegisteredKafkaTopic<?>> topics;
  private final Map<String, List<Registration>> consumersByTopic = new ConcurrentHashMap<>();

  public KafkaTopicManager(ObjectProvider<RegisteredKafkaTopic<?>> topics) {
    this.topics = topics;
  }

  /** Polling, retry and metrics settings do not apply in process and are ignored. */
  public <T> void registerQueueConsumer(String topicName, String queueName, int maxConsumers,
      Supplier<Long> pollTimeoutMs, Supplier<Double> maxProcessingTimeMs, KafkaMetricsCollector metricsCollector,
      KafkaConsumerProcessor<T> processor, String consumerGroup) {
    consumersByTopic.computeIfAbsent(topicName, t -> new CopyOnWriteArrayList<>())
        .add(new Registration(consumerGroup, processor));
  }

  public <T> void sendMessage(T message, String topicName) {
    KafkaMessageHandler<T> handler = handlerOf(topicName);
    byte[] value = handler.toKafkaMessageValue(message);
    if (TransactionSynchronizationManager.isSynchronizationActive()) {
      TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
        @Override
        public void afterCommit() {
          // the committed transaction is still bound to this thread: consumers run in their own thread, as on a real
          // consumer's poll thread, so that their @Transactional calls get a transaction; the sender waits for them
          Thread consumers = new Thread(() -> deliver(topicName, handler, value));
          consumers.start();
          try {
            consumers.join();
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
          }
        }
      });
    } else {
      deliver(topicName, handler, value);
    }
  }

  @SuppressWarnings("unchecked")
  private <T> KafkaMessageHandler<T> handlerOf(String topicName) {
    RegisteredKafkaTopic<?> topic = topics.stream().filter(t -> topicName.equals(t.getTopicName())).findFirst()
        .orElseThrow(() -> new IllegalArgumentException("Unknown Kafka topic " + topicName));
    return (KafkaMessageHandler<T>) topic.getMessageHandler();
  }

  /** Each consumer gets its own copy read back from the bytes; a failed delivery is dead-lettered, not retried. */
  @SuppressWarnings("unchecked")
  private <T> void deliver(String topicName, KafkaMessageHandler<T> handler, byte[] value) {
    for (Registration registration : consumersByTopic.getOrDefault(topicName, List.of())) {
      System.out.println("KAFKA topic=" + topicName + " group=" + registration.consumerGroup() + " message="
          + new String(value, StandardCharsets.UTF_8));
      KafkaConsumerProcessor<T> processor = (KafkaConsumerProcessor<T>) registration.processor();
      List<T> items = Collections.singletonList(handler.fromKafkaMessageValue(value));
      try {
        processor.processMessages(items);
      } catch (RuntimeException e) {
        LOG.warn("Consumer group " + registration.consumerGroup() + " failed on topic " + topicName, e);
        processor.onDeadLetteringDataItems(items);
      }
    }
  }
}
