/*
 * Defines the Kafka topic names used for mining process and mining scope update messages.
 */
package com.torneno.processHq.messaging;

public final class ProcessHqTopicNames {
  public static final String MINING_PROCESS_UPDATED_TOPIC_NAME = "MINING_PROCESS_UPDATED_TOPIC";
  public static final String MINING_SCOPE_UPDATED_TOPIC_NAME = "MINING_SCOPE_UPDATED_TOPIC";

  private ProcessHqTopicNames() {
  }
}
