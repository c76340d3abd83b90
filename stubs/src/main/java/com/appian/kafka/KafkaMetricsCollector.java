// Stand-in for the platform's per-topic Kafka consumer metrics.
package com.appian.kafka;

import com.torneno.common.monitoring.Stopwatch;

public interface KafkaMetricsCollector {
  void incrementConsumerRecreation(String topicName);

  double recordLatency(Stopwatch stopwatch, String topicName);

  double recordCurrentTimeSpentProcessing(Stopwatch stopwatch, String topicName);

  void recordNumberInQueueMetric(long numberInQueue, String topicName);
}
