/*
 * Supplies the broker settings for MINING_SCOPE_UPDATED_TOPIC; its only setting is retention.ms.
 */
package com.torneno.processHq.messaging.scope;

import com.appian.kafka.TopicConfiguration;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MiningScopeUpdatedTopicConfiguration implements TopicConfiguration {

  @Override
  public Map<String, String> getTopicConfigurationMap() {
    // Seven days is 7 × 86,400,000 = 604800000 ms, passed as the string "604800000".
    return ImmutableMap.of(
        "retention.ms", String.valueOf(TimeUnit.DAYS.toMillis(7))
    );
  }

  @Override
  public String getTopicName() {
    return "MINING_SCOPE_UPDATED_TOPIC";
  }
}
