/*
 * Configures the Kafka topic MINING_PROCESS_UPDATED_TOPIC with a retention of seven days.
 */
package com.torneno.processHq.messaging.process;

import com.appian.kafka.TopicConfiguration;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MiningProcessUpdatedTopicConfiguration implements TopicConfiguration {
  @Override
  public Map<String, String> getTopicConfigurationMap() {
    // Seven days is 7 × 86,400,000 = 604,800,000 ms; it is sent as a string because the map holds
    // string values.
    return ImmutableMap.of("retention.ms", String.valueOf(TimeUnit.DAYS.toMillis(7)));
  }

  @Override
  public String getTopicName() {
    return "MINING_PROCESS_UPDATED_TOPIC";
  }
}
