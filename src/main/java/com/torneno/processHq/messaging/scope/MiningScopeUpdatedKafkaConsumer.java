/*
 * Consumes scope-updated messages, each carrying a scope id and a log id, and refreshes the case
 * counts of every investigation in that scope. The constructor registers this instance with the
 * topic manager using the same settings as the process-updated consumer. processMessages runs the
 * batch as admin and handles messages one by one. Each message's investigations are loaded by
 * scope and handed to MiningScopeUpdatedHelper, which queries the cases and saves the counts. The
 * batch size is returned whatever the outcome.
 */
package com.torneno.processHq.messaging.scope;

import com.appian.kafka.KafkaConsumerProcessor;
import com.appian.kafka.KafkaTopicManager;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.processHq.persistence.entities.MiningInvestigation;
import com.torneno.processHq.persistence.service.MiningInvestigationService;
import com.torneno.processmining.serviceHandler.MiningRequestServiceHandler;
import com.torneno.security.auth.SpringSecurityContext;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class MiningScopeUpdatedKafkaConsumer implements KafkaConsumerProcessor<MiningScopeUpdatedMessage> {

    /**
     * Consumer group name given to the topic manager at registration.
     */
    public static final String MINING_SCOPE_UPDATED_CONSUMER_GROUP  = "MINING_SCOPE_UPDATED_CONSUMER_GROUP";
    private final Logger logger = Logger.getLogger(MiningScopeUpdatedKafkaConsumer.class);

    private final MiningInvestigationService investigationService;
    private final SpringSecurityContext springSecurityContext;
    private final MiningRequestServiceHandler janusApi;

    public MiningScopeUpdatedKafkaConsumer(
            MiningInvestigationService investigationService,
            SpringSecurityContext springSecurityContext,
            KafkaTopicManager kafkaTopicManager,
            MiningRequestServiceHandler janusApi) {
        this.investigationService = investigationService;
        this.springSecurityContext = springSecurityContext;
        this.janusApi = janusApi;

        // Registration inside the constructor means the instance can receive batches as soon as it
        // is built, so the fields are assigned first.
        kafkaTopicManager.registerQueueConsumer(
                "MINING_SCOPE_UPDATED_TOPIC",
                "MINING_SCOPE_UPDATED_TOPIC",
                10,
                () -> 100L,
                () -> (double) TimeUnit.SECONDS.toMillis(60),
                MiningScopeUpdatedKafkaMetricsCollector.SCOPE_UPDATED_KAFKA_METRICS_COLLECTOR,
                this,
                MINING_SCOPE_UPDATED_CONSUMER_GROUP);
    }

    @Override
    public int processMessages(List<MiningScopeUpdatedMessage> messages) {
        // Runs the batch in admin context so the lookups and saves are permitted; the returned
        // count comes from processMessagesInternal.
        return springSecurityContext.runAsAdmin(() -> processMessagesInternal(messages));
    }

    @Override
    public void onDeadLetteringDataItems(List<MiningScopeUpdatedMessage> dataItems) {
        logger.warn("Mining Scope Updated Topic: Kafka failed to process messages and is committing "+ dataItems.size()
                + " messages to unblock the queue");
    }

    @Override
    public Class<MiningScopeUpdatedMessage> getSupportedMessageType() {
        return MiningScopeUpdatedMessage.class;
    }

    protected int processMessagesInternal(List<MiningScopeUpdatedMessage> messages) {
        // Messages are handled in order. An exception not caught inside the lookup or helper ends
        // the stream and propagates out of processMessages, and the remaining messages are then
        // not handled.
        messages.stream().forEach(this::processMessageInternal);
        // Regardless of whether or not we update the investigations, we should still commit the current
        // offset.
        return messages.size();
    }

    private void processMessageInternal(MiningScopeUpdatedMessage miningScopeUpdatedMessage) {
        long miningScopeId = miningScopeUpdatedMessage.getMiningScopeId();
        String pmLogId = miningScopeUpdatedMessage.getLogId();
        // Without a log id no case query can be built, so the message is logged and dropped.
        if (Strings.isNullOrEmpty(pmLogId)) {
            logger.error("Message in queue w/ null logId; Possible parse exception in message");
            return;
        }
        List<MiningInvestigation> allInvestigationsForScope = investigationService.getAllInvestigationsForScope(miningScopeId);
        // The empty check protects the helper, which reads the scope from the first investigation.
        if (allInvestigationsForScope.isEmpty()) {
            logger.debug("No investigations found for process: " + miningScopeUpdatedMessage);
            return;
        }
        // Every investigation here was loaded by this scope id, so the helper's single-scope
        // precondition holds.
        MiningScopeUpdatedHelper.processInvestigationsForScope(
                investigationService,
                janusApi,
                logger,
                pmLogId,
                miningScopeId,
                allInvestigationsForScope);
    }
}
