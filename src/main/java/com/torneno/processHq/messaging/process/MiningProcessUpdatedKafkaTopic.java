/*
 * Describes MINING_PROCESS_UPDATED_TOPIC as a RegisteredKafkaTopic, pairing the topic name with
 * the injected ProcessHqKafkaMessageHandler as its message handler.
 */
package com.torneno.processHq.messaging.process;

import com.appian.kafka.KafkaMessageHandler;
import com.appian.kafka.RegisteredKafkaTopic;
import com.torneno.processHq.messaging.ProcessHqKafkaMessageHandler;

public class MiningProcessUpdatedKafkaTopic implements RegisteredKafkaTopic<MiningProcessUpdatedMessage> {

    private final KafkaMessageHandler<MiningProcessUpdatedMessage> messageHandler;

    public MiningProcessUpdatedKafkaTopic(ProcessHqKafkaMessageHandler processHqKafkaMessageHandler) {
        messageHandler = processHqKafkaMessageHandler;
    }

    @Override
    public String getTopicName() {
        // Must stay identical to the topic string the downstream consumer registers with.
        return "MINING_PROCESS_UPDATED_TOPIC";
    }

    @Override
    public KafkaMessageHandler<MiningProcessUpdatedMessage> getMessageHandler() {
        return messageHandler;
    }
}
