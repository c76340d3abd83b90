/*
 * Consumes batches of process-updated messages from a queue topic and refreshes the stored case
 * counts of every investigation tied to each message's mining process. The constructor registers
 * this instance with the topic manager. The manager then hands batches to processMessages, which
 * runs processMessagesInternal as admin. Investigations are grouped by scope id, and each group
 * goes to MiningScopeUpdatedHelper, which queries the cases and saves the counts. The whole batch
 * size is returned even when messages are skipped or updates fail.
 */
package com.torneno.processHq.messaging.process;

import com.appian.kafka.KafkaConsumerProcessor;
import com.appian.kafka.KafkaTopicManager;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.processHq.messaging.scope.MiningScopeUpdatedHelper;
import com.torneno.processHq.persistence.entities.MiningInvestigation;
import com.torneno.processHq.persistence.service.MiningInvestigationService;
import com.torneno.processmining.serviceHandler.MiningRequestServiceHandler;
import com.torneno.security.auth.SpringSecurityContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class MiningProcessUpdatedKafkaConsumer implements KafkaConsumerProcessor<MiningProcessUpdatedMessage> {

	/**
	 * Consumer group name passed at registration; kept public so other code can refer to the same
	 * group.
	 */
	public static final String MINING_PROCESS_UPDATED_CONSUMER_GROUP = "MINING_PROCESS_UPDATED_CONSUMER_GROUP";
	private final Logger logger = Logger.getLogger(MiningProcessUpdatedKafkaConsumer.class);

	private final SpringSecurityContext springSecurityContext;
	private final MiningInvestigationService investigationService;
	private final MiningRequestServiceHandler janusApi;

	public MiningProcessUpdatedKafkaConsumer(
			MiningInvestigationService investigationService,
			SpringSecurityContext springSecurityContext,
			KafkaTopicManager kafkaTopicManager,
			MiningRequestServiceHandler janusApi) {
		this.investigationService = investigationService;
		this.springSecurityContext = springSecurityContext;
		this.janusApi = janusApi;

		// Registration happens in the constructor after the fields are assigned, because the
		// manager keeps this instance and calls processMessages on it. The last supplier yields 60
		// seconds as milliseconds in a double, 60000.0.
		kafkaTopicManager
				.registerQueueConsumer(
						"MINING_PROCESS_UPDATED_TOPIC",
						"MINING_PROCESS_UPDATED_TOPIC",
						10,
						() -> 100L,
						() -> (double) TimeUnit.SECONDS.toMillis(60),
						MiningProcessUpdatedKafkaMetricsCollector.PROCESS_UPDATED_KAFKA_METRICS_COLLECTOR,
						this,
						MINING_PROCESS_UPDATED_CONSUMER_GROUP);
	}

	@Override
	public int processMessages(List<MiningProcessUpdatedMessage> messages) {
		// Wraps the whole batch in admin context, so the investigation lookups and updates run
		// with admin rights; the count returned is passed back unchanged.
		return springSecurityContext
				.runAsAdmin(() -> processMessagesInternal(messages));
	}

	@Override
	public void onDeadLetteringDataItems(List<MiningProcessUpdatedMessage> dataItems) {
		logger.warn("Mining Process Updated Topic: Kafka failed to process messages and is committing " + dataItems.size()
					+ " messages to unblock the queue");
	}

	@Override
	public Class<MiningProcessUpdatedMessage> getSupportedMessageType() {
		return MiningProcessUpdatedMessage.class;
	}

	protected int processMessagesInternal(List<MiningProcessUpdatedMessage> messages) {
		/*
		 Re-fetch case counts for all investigations that use the updated process.
		 */
		for (MiningProcessUpdatedMessage message : messages) {
			// The log id is needed for the case query, so a message without one is logged and
			// skipped while the rest of the batch continues.
			if (Strings.isNullOrEmpty(message.getLogId())) {
				logger.error("Message in queue w/ null logId; Possible parse exception in message");
				continue;
			}
			List<MiningInvestigation> investigations = investigationService
					.getAllInvestigationsForProcess(message.getMiningProcessId());
			// A process with no investigations has nothing to refresh, so no scope work or case
			// query is done.
			if (investigations.isEmpty()) {
				logger.debug("No investigations found for process " + message);
				continue;
			}
			// Process investigations by scope to avoid updating a scope multiple times
			// when it could be tied to many investigations for the same process
			Map<Long, List<MiningInvestigation>> investigationsByScope = investigations.stream()
					.collect(Collectors.groupingBy(investigation -> investigation.getMiningScope().getId()));
			String pmLogId = message.getLogId();
			// Example: three investigations with scope ids 5, 5 and 7 form two groups, so the
			// helper runs twice and converts each scope's filters only once.
			for (Map.Entry<Long, List<MiningInvestigation>> kvPair : investigationsByScope.entrySet()) {
				Long scopeId = kvPair.getKey();
				List<MiningInvestigation> investigationList = kvPair.getValue();
				MiningScopeUpdatedHelper.processInvestigationsForScope(
						investigationService,
						janusApi,
						logger,
						pmLogId,
						scopeId,
						investigationList);
			}

		}
		// Regardless of whether or not we update the investigations, we should still commit the current
		// offset.
		return messages.size();
	}

}
