package com.torneno.processHq.messaging.process;

import com.appian.kafka.KafkaConsumerProcessor;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.security.auth.SpringSecurityContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * A base kafka consumer class that will handle retries appropriately, tracking retry counts per mining process
 * and backing off exponentially between attempts.
 */
public abstract class MiningProcessExponentialBackoffConsumer implements KafkaConsumerProcessor<MiningProcessUpdatedMessage> {
    /**
     * Failures are logged at warn as "<SimpleName>: ...", so each subclass can be told apart in
     * the log.
     */
    private static final Logger LOG = Logger.getLogger(MiningProcessExponentialBackoffConsumer.class);
    /**
     * With the check against MAX_RETRY_ATTEMPTS - 1, the count for a process goes no higher than
     * 9, which allows up to 9 backoff waits.
     */
    private static final Integer MAX_RETRY_ATTEMPTS = 10;
    /**
     * Keyed by mining process id. Entries live across polls so redeliveries of the same process
     * keep their count. They are removed on success or after the last allowed attempt.
     */
    private final Map<Long, Integer> retryCountMap = new HashMap<>();
    private final SpringSecurityContext springSecurityContext;

    public MiningProcessExponentialBackoffConsumer(SpringSecurityContext springSecurityContext) {
        this.springSecurityContext = springSecurityContext;
    }

    @Override
    public Class<MiningProcessUpdatedMessage> getSupportedMessageType() {
        return MiningProcessUpdatedMessage.class;
    }

    @Override
    public int processMessages(List<MiningProcessUpdatedMessage> dataItems) {
        // The whole batch runs with admin privileges.
        return springSecurityContext.runAsAdmin(() -> processMessagesInternal(dataItems));
    }

    @Override
    public void onDeadLetteringDataItems(List<MiningProcessUpdatedMessage> dataItems) {
        LOG.warn(getClass().getSimpleName() + ": Kafka failed to process messages and is committing " + dataItems.size() + " messages to unblock the queue");
    }

    @Override
    public void overrideConsumerProperties(Properties consumerProperties) {
        // Poll one message at a time so a failure only causes that single message to be retried.
        consumerProperties.setProperty("max.poll.records", "1");
    }

    /**
     * Processes each {@link MiningProcessUpdatedMessage}, tracking the retry count per mining process in a map.
     * When processing fails, waits the required backoff time (minus the time already spent on the attempt)
     * before rethrowing, unless the maximum number of retries has been reached.
     * @param messages whose elements represent input to be processed by this consumer
     */
    protected int processMessagesInternal(List<MiningProcessUpdatedMessage> messages) throws InsufficientPrivilegesException, ObjectNotFoundException {
        for(MiningProcessUpdatedMessage message: messages) {
            long miningProcessId = message.getMiningProcessId();
            // The first attempt for a process sees 0. This value is read before the attempt and is
            // not updated by the backoff below.
            Integer numRetryAttempts = retryCountMap.computeIfAbsent(miningProcessId, (id) -> 0);
            long processingStartTime = currentTimeMillis();
            try {
                processMessageWithLogging(message, numRetryAttempts);
            } catch (Exception e) {
                // For counts 0 to 8, wait and add one to the count. At 9 the entry is dropped, so
                // the next delivery for that process starts again from 0.
                if (numRetryAttempts < MAX_RETRY_ATTEMPTS - 1) {
                    // The wait happens on this thread before the rethrow, so the consumer is
                    // blocked while it lasts.
                    doExponentialBackoffIfNecessary(message, processingStartTime);
                } else {
                    retryCountMap.remove(miningProcessId);
                }
                // Rethrow so that the message is processed again.
                throw e;
            }
            retryCountMap.remove(miningProcessId);
        }
        // Only reached when every message succeeded. With max.poll.records set to 1 this is
        // normally 1.
        return messages.size();
    }

    /**
     * {@link #processMessagesInternal(List)} specific endpoint that is called by that function.
     * This function will then process a {@link MiningProcessUpdatedMessage}.
     * @param dataItem to be processed
     * @param retryCount number of times this dataItem has been attempted to be processed.
     * @throws InsufficientPrivilegesException if consumer does not have super user privileges
     * @throws ObjectNotFoundException if unable to find mining process
     */
    protected abstract void processMessageWithLogging(MiningProcessUpdatedMessage dataItem, Integer retryCount) throws InsufficientPrivilegesException, ObjectNotFoundException;

    /**
     * Perform checks for expected exceptions and vary logging statements
     * @param e exception
     * @param miningProcessId process id
     * @param errorMessageFormat error message
     * @param logger expected to allow logging at run time
     */
    protected void checkForExpectedExceptions(Exception e, long miningProcessId, String errorMessageFormat, Logger logger) {
        // A non-null phrase marks a known cold-start failure. errorMessageFormat must take a %s
        // and then a %d.
        String expectedExceptionPhrase = ColdStartExceptionFilter.getExpectedExceptionMessage(e);
        if(expectedExceptionPhrase != null) {
            final String exceptionMessage = String.format(errorMessageFormat, expectedExceptionPhrase, miningProcessId);
            // Expected failures get a stack trace only at debug. Otherwise they are logged at info
            // without one.
            if (logger.isDebugEnabled()) {
                logger.debug(exceptionMessage, e);
            } else {
                logger.info(exceptionMessage);
            }
        } else {
            logger.error(String.format(errorMessageFormat, "unexpected", miningProcessId), e);
        }
    }

    /**
     * Sleeps for whatever part of the expected wait time for the current retry count has not already elapsed
     * since processing started, then increments the retry count for the message's mining process.
     */
    protected void doExponentialBackoffIfNecessary(MiningProcessUpdatedMessage message, long processingStartTime) {
        Long processId = message.getMiningProcessId();
        // The entry must already exist, as processMessagesInternal ensures. A missing entry would
        // fail when unboxed.
        Integer retryCount = retryCountMap.get(processId);
        // If the failed attempt already took 2000 ms and the wait is 5000 ms, only 3000 ms more is
        // slept. An attempt longer than the wait sleeps not at all.
        long timeElapsedInMillis = currentTimeMillis() - processingStartTime;
        long timeToWaitInMillis = getExpectedWaitTime(retryCount);
        if(timeElapsedInMillis < timeToWaitInMillis) {
            sleep(timeToWaitInMillis - timeElapsedInMillis);
        }
        retryCountMap.put(processId, retryCount + 1);
    }

    /**
     * Helper utility to get the wait time for a retry attempt, growing exponentially
     * with the retry count starting from 5 seconds.
     * @param retryCount
     */
    private long getExpectedWaitTime(int retryCount) {
        // 5 * 2^(0.34 * n), cut to whole seconds. n=0 gives 5 s, n=3 gives 10 s and n=8 gives 32
        // s, so the wait roughly doubles every three retries.
        return TimeUnit.SECONDS.toMillis((long) (5 * Math.pow(2, retryCount * .34)));
    }

    protected long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    protected void sleep(Long timeInMilli) {
        try {
            Thread.sleep(timeInMilli);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (Exception ex) {}
    }

    /**
     * Returns the live map, not a copy.
     */
    protected Map<Long, Integer> getRetryMap() {
        return retryCountMap;
    }
}
