/*
 * Supplies one shared KafkaMetricsCollector whose void methods do nothing and whose latency and
 * processing-time recorders return 0. The downstream consumer passes it when registering on the
 * topic.
 */
package com.torneno.processHq.messaging.process;

import com.appian.kafka.KafkaMetricsCollector;
import com.torneno.common.monitoring.Stopwatch;

// Collects no metrics for the MiningProcessUpdated queue.
public final class MiningProcessUpdatedKafkaMetricsCollector implements KafkaMetricsCollector {
    /**
     * Holds no state, so this single instance can be shared by every registration.
     */
    public static final MiningProcessUpdatedKafkaMetricsCollector PROCESS_UPDATED_KAFKA_METRICS_COLLECTOR = new MiningProcessUpdatedKafkaMetricsCollector();

    @Override
    public void incrementConsumerRecreation(String topicName) {

    }

    @Override
    public double recordLatency(Stopwatch stopwatch, String topicName) {
        return 0;
    }

    @Override
    public double recordCurrentTimeSpentProcessing(Stopwatch stopwatch, String topicName) {
        return 0;
    }

    @Override
    public void recordNumberInQueueMetric(long numberInQueue, String topicName) {

    }
}
