/*
 * Meets the KafkaMetricsCollector contract while recording nothing: both timing methods return 0,
 * and the counter and queue-size methods do nothing, whatever topic or stopwatch is passed in.
 */
package com.torneno.processHq.messaging.scope;

import com.appian.kafka.KafkaMetricsCollector;
import com.torneno.common.monitoring.Stopwatch;

public final class MiningScopeUpdatedKafkaMetricsCollector implements KafkaMetricsCollector {

    /**
     * One shared instance; the class holds no state, so the same object can serve every caller.
     */
    public static final MiningScopeUpdatedKafkaMetricsCollector SCOPE_UPDATED_KAFKA_METRICS_COLLECTOR = new MiningScopeUpdatedKafkaMetricsCollector();

    @Override
    public double recordLatency(Stopwatch latencyStopwatch, String topicName) {
        return 0;
    }

    @Override
    public double recordCurrentTimeSpentProcessing(Stopwatch processMessageStopwatch, String topicName) {
        return 0;
    }

    @Override
    public void incrementConsumerRecreation(String topicName) {
        // Intentionally left blank
    }

    @Override
    public void recordNumberInQueueMetric(long numberOfQueueItems, String topicName) {
        // Intentionally left blank
    }
}
