/*
 * Kafka consumer for MINING_PROCESS_UPDATED_TOPIC that rechecks objects derived from a mining
 * process after the process changes. Its constructor registers it as a queue consumer. For each
 * message, the inherited processMessagesInternal calls processMessageWithLogging. That method
 * fetches the log's activities and attributes once and runs every injected
 * MiningProcessUpdatedValidator over them. Any failure is logged, then rethrown as
 * KafkaSuppressedException, which lets the base class back off and rethrow so the message is
 * retried.
 */
package com.torneno.processHq.messaging.process;

import com.appian.kafka.KafkaConsumerProcessor;
import com.appian.kafka.KafkaSuppressedException;
import com.appian.kafka.KafkaTopicManager;
import com.torneno.security.auth.SpringSecurityContext;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class MiningProcessUpdatedInvalidDownstreamKafkaConsumer extends MiningProcessExponentialBackoffConsumer implements KafkaConsumerProcessor<MiningProcessUpdatedMessage> {

    /**
     * Public so other code can refer to the consumer group this consumer registers under.
     */
    public static final String MINING_PROCESS_UPDATED_INVALID_DOWNSTREAM_CONSUMER_GROUP = "MINING_PROCESS_UPDATED_INVALID_DOWNSTREAM_CONSUMER_GROUP";
    /**
     * checkForExpectedExceptions fills %s with the expected-exception phrase or with "unexpected",
     * and fills %d with the mining process id.
     */
    private static final String ERROR_LOG_MESSAGE_FORMAT_STR = "Encountered %s error while checking object validity for mining process with id: [%d].";
    private static final Logger LOG = Logger.getLogger(MiningProcessUpdatedInvalidDownstreamKafkaConsumer.class);

    private final List<MiningProcessUpdatedValidator> miningProcessUpdatedValidators;
    private final MiningProcessAttributeAndActivitiesGetter attributeAndActivitiesGetter;


    public MiningProcessUpdatedInvalidDownstreamKafkaConsumer(
            List<MiningProcessUpdatedValidator> miningProcessUpdatedValidators,
            KafkaTopicManager kafkaTopicManager,
            MiningProcessAttributeAndActivitiesGetter attributeAndActivitiesGetter,
            SpringSecurityContext springSecurityContext
    ) {
        super(springSecurityContext);
        this.attributeAndActivitiesGetter = attributeAndActivitiesGetter;
        this.miningProcessUpdatedValidators = miningProcessUpdatedValidators;
        // Construction has the side effect of registering this instance as the processor, with the
        // no-op metrics collector. The topic string must match
        // MiningProcessUpdatedKafkaTopic.getTopicName for this consumer to see its messages.
        kafkaTopicManager.registerQueueConsumer(
            "MINING_PROCESS_UPDATED_TOPIC",
            "MINING_PROCESS_UPDATED_TOPIC",
            10,
            () -> 100L,
            () -> (double) TimeUnit.SECONDS.toMillis(60),
            MiningProcessUpdatedKafkaMetricsCollector.PROCESS_UPDATED_KAFKA_METRICS_COLLECTOR,
            this,
            MINING_PROCESS_UPDATED_INVALID_DOWNSTREAM_CONSUMER_GROUP
        );
    }

    @Override
    protected void processMessageWithLogging(MiningProcessUpdatedMessage message, Integer retryCount) {
        long miningProcessId = message.getMiningProcessId();
        String logId = message.getLogId();
        // retryCount comes from the base class's per-process map, so it is 0 on the first attempt
        // and goes up by one after each backed-off failure.
        LOG.info(String.format("Beginning query attempt [%d] for attributes and values for mining process with id [%d]", retryCount, miningProcessId));
        try {
            detectInvalidDownStreams(miningProcessId, logId);
        } catch (Exception e) {
            // The exception is logged before being wrapped, at debug or info if it is an expected
            // cold-start case and at error otherwise.
            checkForExpectedExceptions(e, miningProcessId, ERROR_LOG_MESSAGE_FORMAT_STR, LOG);
            // Wrapping still propagates the failure. The base class catches it, sleeps while the
            // retry count is below 9, and rethrows so Kafka redelivers the message.
            throw new KafkaSuppressedException(e);
        }
    }

    /**
     * Helper function that runs every registered validator against the current activities and attributes
     * of a specific mining process
     *
     * @param miningProcessId for the current operation
     * @param logId for the log whose activities and attributes are queried
     * @throws Exception in relation to validating downstream objects for a specific mining process
     */
    private void detectInvalidDownStreams(long miningProcessId, String logId) throws Exception {
        // Fetched once per attempt and shared by all validators, so they all judge against the
        // same snapshot of the log.
        MiningProcessAttributeAndActivitiesGetter.ActivitiesAndAttributes activitiesAndAttributes = attributeAndActivitiesGetter.getActivitiesAndAttributes(logId);
        Map<String, Set<String>> currentAttributeToValues = attributeAndActivitiesGetter.getAttributesAsMap(activitiesAndAttributes);

        // Validators run in list order. If one throws, the rest are skipped for this attempt, and
        // on retry the whole message is reprocessed, so the earlier validators run again.
        for(MiningProcessUpdatedValidator miningProcessUpdatedValidator: miningProcessUpdatedValidators) {
            miningProcessUpdatedValidator.validateAndUpdate(miningProcessId, logId, activitiesAndAttributes, currentAttributeToValues);
        }
    }
}
