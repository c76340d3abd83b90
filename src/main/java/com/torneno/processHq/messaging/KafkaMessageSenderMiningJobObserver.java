/*
 * Publishes a process-updated message to Kafka after a mining job finishes, unless the job created
 * the event log. The message carries the process's log id and id, the initiating user's uuid and
 * the job start date. Any exception raised while building or sending the message is logged, so a
 * failed send never reaches the job that triggered it.
 */
package com.torneno.processHq.messaging;

import com.appian.kafka.KafkaTopicManager;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.service.MiningJobObserver;
import com.torneno.miningdatasync.service.MiningJobPostUpdateInfo;
import com.torneno.processHq.messaging.process.MiningProcessUpdatedMessage;

import org.apache.log4j.Logger;

public class KafkaMessageSenderMiningJobObserver implements MiningJobObserver {
  private static final Logger LOG = Logger.getLogger(KafkaMessageSenderMiningJobObserver.class);

  private final KafkaTopicManager topicManager;

  public KafkaMessageSenderMiningJobObserver(KafkaTopicManager topicManager) {
    this.topicManager = topicManager;
  }

  @Override
  public void performPostAction(
      MiningJobPostUpdateInfo info
  ) {
    // Jobs that create the event log send no message.
    if (info.isEventLogCreation()) {
      return;
    }

    // The catch takes every Exception, so a null process or a failed send is only logged and the
    // post action still ends normally.
    try {
      MiningProcess miningProcess = info.getMiningProcess();
      topicManager.sendMessage(
          new MiningProcessUpdatedMessage(
              miningProcess.getLogId(),
              miningProcess.getId(),
              info.getInitiatorUserUuid(),
              info.getJobStartDate()
          ),
          ProcessHqTopicNames.MINING_PROCESS_UPDATED_TOPIC_NAME
      );
    } catch (Exception ex) {
      LOG.error("Unable to send process updated message.", ex);
    }
  }
}
