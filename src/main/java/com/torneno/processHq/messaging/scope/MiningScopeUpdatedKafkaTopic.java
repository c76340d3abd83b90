/*
 * Registers the topic named MINING_SCOPE_UPDATED_TOPIC and exposes the JSON handler injected at
 * construction, so messages on this topic are encoded and decoded the same way.
 */
package com.torneno.processHq.messaging.scope;

import com.appian.kafka.KafkaMessageHandler;
import com.appian.kafka.RegisteredKafkaTopic;

public class MiningScopeUpdatedKafkaTopic implements RegisteredKafkaTopic<MiningScopeUpdatedMessage> {

  private final KafkaMessageHandler<MiningScopeUpdatedMessage> messageHandler;

  public MiningScopeUpdatedKafkaTopic(
      MiningScopeUpdatedKafkaMessageHandler miningScopeUpdatedKafkaMessageHandler) {
    this.messageHandler = miningScopeUpdatedKafkaMessageHandler;
  }

  @Override
  public String getTopicName() {
    // Same literal as MiningScopeUpdatedTopicConfiguration returns.
    return "MINING_SCOPE_UPDATED_TOPIC";
  }

  @Override
  public KafkaMessageHandler<MiningScopeUpdatedMessage> getMessageHandler() {
    return messageHandler;
  }

}
