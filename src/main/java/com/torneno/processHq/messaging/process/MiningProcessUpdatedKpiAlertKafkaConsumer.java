/*
 * Consumes mining-process-updated messages and, when the email-alerts toggle is on, decides which
 * alertable KPIs of the updated process should alert, then sends mail to subscribers who may view
 * the process. Each message loads the candidate KPIs and gives each a reporting period. It keeps
 * those not yet handled for the current period and stamps them with the new period end. Their
 * aggregation requests then go to the process mining client. Results come back as lists aligned by
 * index with the KPI list, with null marking a KPI that couldn't be computed. Per-KPI handlers
 * turn the results into alert info and mail requests, and the alerting share is recorded as
 * product metrics.
 */
package com.torneno.processHq.messaging.process;

import com.appian.kafka.KafkaConsumerProcessor;
import com.appian.kafka.KafkaSuppressedException;
import com.appian.kafka.KafkaTopicManager;
import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.schedule.MiningScheduleFrequencyType;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.process.engine.MailRequest;
import com.torneno.processHq.messaging.process.alert.AlertingHelpers;
import com.torneno.processHq.messaging.process.alert.KpiAlertHandler;
import com.torneno.processHq.messaging.process.alert.KpiAlertHandlerHelper;
import com.torneno.processHq.messaging.process.alert.KpiAlertHandlerProvider;
import com.torneno.processHq.messaging.process.alert.KpiEmailAlertInfo;
import com.torneno.processHq.persistence.entities.customKpi.KpiAggregationType;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.requestGeneration.MiningKpiToRequestGenerator;
import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processminingclient.ProcessMiningCredential;
import com.torneno.processminingclient.generated.model.AggregatedDataV3;
import com.torneno.processminingclient.generated.model.AggregationRequestV3;
import com.torneno.processminingclient.generated.model.AggregationResultV3;
import com.torneno.processminingclient.generated.model.AggregationResultV3DataInner;
import com.torneno.processminingclient.service.ProcessMiningClientService;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.security.user.User;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.log4j.Logger;

public class MiningProcessUpdatedKpiAlertKafkaConsumer extends MiningProcessExponentialBackoffConsumer implements KafkaConsumerProcessor<MiningProcessUpdatedMessage> {
    public static final String MINING_PROCESS_UPDATED_ALERT_CONSUMER_GROUP = "MINING_PROCESS_UPDATED_KPI_ALERT_CONSUMER_GROUP";
    /**
     * Passed to checkForExpectedExceptions together with the process id, which fills the %d
     * placeholder.
     */
    private static final String ERROR_LOG_MESSAGE_FORMAT_STR =
            "Encountered %s error while calculating kpi alerts for mining process with id: [%d].";
    /**
     * One of these four bucket metrics is recorded per run that has at least one KPI left after
     * the timeframe filter; see logProductMetricsForKpiAlerts.
     */
    private static final String METRIC_PERCENT_KPIS_ALERTING_0_TO_25 = "processhq.processInsights.kpi.percentOfKpisAlerting0to25";
    private static final String METRIC_PERCENT_KPIS_ALERTING_26_TO_50 = "processhq.processInsights.kpi.percentOfKpisAlerting26to50";
    private static final String METRIC_PERCENT_KPIS_ALERTING_51_TO_75 = "processhq.processInsights.kpi.percentOfKpisAlerting51to75";
    private static final String METRIC_PERCENT_KPIS_ALERTING_76_TO_100 = "processhq.processInsights.kpi.percentOfKpisAlerting76to100";
    private static final Logger LOG = Logger.getLogger(MiningProcessUpdatedKpiAlertKafkaConsumer.class);
    private final FeatureToggleClient featureToggleClient;
    private final MiningKpiService miningKpiService;
    private final MiningKpiToRequestGenerator kpiToRequestGenerator;
    private final ProcessMiningClientService processMiningClientService;
    private final ProcessMiningCredentialFactory processMiningCredentialsFactory;
    private final MiningProcessService miningProcessService;
    private final SpringSecurityContext springSecurityContext;
    private final KpiAlertHandlerProvider kpiAlertHandlerProvider;

    /**
     * Counts for a KPI's scope, where sequenceCount is derived as events minus cases, e.g. 40
     * cases and 250 events give 210 sequences.
     */
    public record ScopeStatistics(long caseCount, long eventCount, long sequenceCount) {}

    public MiningProcessUpdatedKpiAlertKafkaConsumer(
            SpringSecurityContext springSecurityContext,
            KafkaTopicManager kafkaTopicManager,
            FeatureToggleClient featureToggleClient,
            MiningKpiService miningKpiService,
            MiningKpiToRequestGenerator kpiToRequestGenerator,
            ProcessMiningClientService processMiningClientService,
            ProcessMiningCredentialFactory processMiningCredentialsFactory,
            MiningProcessService miningProcessService,
            KpiAlertHandlerProvider kpiAlertHandlerProvider
    ) {
        super(springSecurityContext);

        this.featureToggleClient = featureToggleClient;
        this.miningKpiService = miningKpiService;
        this.kpiToRequestGenerator = kpiToRequestGenerator;
        this.processMiningClientService = processMiningClientService;
        this.processMiningCredentialsFactory = processMiningCredentialsFactory;
        this.miningProcessService = miningProcessService;
        this.springSecurityContext = springSecurityContext;
        this.kpiAlertHandlerProvider = kpiAlertHandlerProvider;

        // Fields are assigned before this call so the instance handed to the topic manager as the
        // processor is already fully initialized.
        kafkaTopicManager.registerQueueConsumer(
                "MINING_PROCESS_UPDATED_TOPIC",
                "MINING_PROCESS_UPDATED_TOPIC",
                10,
                () -> 100L,
                () -> (double) TimeUnit.SECONDS.toMillis(60),
                MiningProcessUpdatedKafkaMetricsCollector.PROCESS_UPDATED_KAFKA_METRICS_COLLECTOR,
                this,
                MINING_PROCESS_UPDATED_ALERT_CONSUMER_GROUP
        );
    }

    @Override
    protected void processMessageWithLogging(MiningProcessUpdatedMessage message, Integer attemptNumber) {
        // With the email-alerts toggle off, the message is consumed without any lookup, update or
        // metric.
        if (!featureToggleClient.isFeatureEnabled("ae.actionable-alerts.email-alerts")) {
            return;
        }

        try {
            calculateAndSendAlerts(
                    message.getMiningProcessId(),
                    message.getLogId(),
                    message.getJobStartDate()
            );
        } catch (Exception e) {
            // Any failure, including persistence, privilege or mailing errors, goes through the
            // superclass check with the process id and is then rethrown wrapped in
            // KafkaSuppressedException.
            checkForExpectedExceptions(e, message.getMiningProcessId(), ERROR_LOG_MESSAGE_FORMAT_STR, LOG);
            throw new KafkaSuppressedException(e);
        }

    }

    /**
     * Calculate potential alerts and send them if appropriate
     */
    private void calculateAndSendAlerts(Long processId, String logId, Date jobStartDate) throws Exception  {
        MiningProcess miningProcess = miningProcessService.getById(processId);
        MiningSyncSchedule processSyncSchedule = miningProcessService.getProcessSyncSchedule(processId);

        // get alertable kpis for the given id. If there are none return early
        List<MiningKpi> possibleKpisToAlertOn = miningKpiService.getKpisForAlerting(processId);
        // No candidates means nothing is recorded for this run, not even the total notification
        // count.
        if (possibleKpisToAlertOn.isEmpty()) {
            return;
        }

        final boolean isAlertFrequencyEnabled = featureToggleClient.isFeatureEnabled("ae.actionable-alerts.alert-notification-frequency");
        // Periods are computed for all candidates before the timeframe filter, so the map may hold
        // ids that are dropped below; later lookups only use surviving ids.
        Map<Long, AlertingHelpers.AlertingTimePeriod> kpiTimePeriods = getTimePeriodForKpis(possibleKpisToAlertOn, processSyncSchedule, jobStartDate, isAlertFrequencyEnabled);

        final MiningScheduleFrequencyType processFrequency = processSyncSchedule.getFrequency();
        // Keeps KPIs that never alerted or whose stored period end lies at or before the start of
        // the previous full period, so each KPI is evaluated at most once per period.
        possibleKpisToAlertOn = possibleKpisToAlertOn.stream()
                .filter(kpi -> isKpiPastAlertingTimeframe(kpi, processFrequency, jobStartDate))
                .toList();

        // Timestamps are advanced and persisted before any aggregation runs, so a KPI kept here
        // counts as handled for this period even if evaluation later throws or finds no violation.
        updateAlertingTimestampForKpis(possibleKpisToAlertOn, processFrequency, jobStartDate);

        List<KpiEmailAlertInfo> kpisToAlertOn = getAlertViolations(
                logId,
                possibleKpisToAlertOn,
                kpiTimePeriods
        );

        if (kpisToAlertOn.isEmpty()) {
            // A run with no violations still records zero against the number of KPIs that passed
            // the timeframe filter.
            logProductMetricsForKpiAlerts(0, possibleKpisToAlertOn.size());
            return;
        }

        // Privileges are resolved once per distinct subscriber across all alerts, not once per
        // KPI.
        final Map<User, Boolean> securedSubscribersMap = getSubscribersPermissions(kpisToAlertOn, miningProcess);

        long numKpiAlertsSent = 0;
        for (KpiEmailAlertInfo alert: kpisToAlertOn) {
            MiningKpi miningKpi = alert.miningKpi();

            String[] securedSubscribers = getSecuredSubscribersForKpi(securedSubscribersMap, miningKpi);
            // A KPI whose subscribers all lack viewer rights sends nothing and isn't counted as
            // sent.
            if (ArrayUtils.isEmpty(securedSubscribers)) {
                continue;
            }

            KpiAlertHandler handler = kpiAlertHandlerProvider.getHandlerForKpi(miningKpi);
            // The period looked up by KPI id is the same one its aggregation request was built
            // from.
            MailRequest request = handler.buildMailRequest(alert, securedSubscribers, miningProcess, kpiTimePeriods.get(miningKpi.getId()));
            request.execute();
            numKpiAlertsSent += 1;
        }

        logProductMetricsForKpiAlerts(numKpiAlertsSent, possibleKpisToAlertOn.size());
    }

    /**
     * Stores, on each KPI's first alert, the end of the most recent full period at job start,
     * using the same frequency rule as isKpiPastAlertingTimeframe, and saves each KPI with its own
     * update call.
     */
    private void updateAlertingTimestampForKpis(
            List<MiningKpi> miningKpis,
            MiningScheduleFrequencyType processFrequency,
            Date jobStartDate
    ) {
        miningKpis.forEach(miningKpi -> {
            final long updatedLastAlertEndTimeMs = AlertingHelpers.getEndOfMostRecentFullPeriod(
                    jobStartDate.getTime(),
                    AlertingHelpers.getAlertingFrequency(processFrequency, miningKpi.getDefaultAggregation(), featureToggleClient.isFeatureEnabled("ae.actionable-alerts.alert-notification-frequency")));

            AlertingHelpers.getFirstAlertFromKpi(miningKpi).setLastAlertEndTimeMs(updatedLastAlertEndTimeMs);
            miningKpiService.update(miningKpi);
        });
    }

    boolean isKpiPastAlertingTimeframe(MiningKpi miningKpi, MiningScheduleFrequencyType processSyncFrequency, Date jobStartDate) {
        final Long lastAlertEndTimeMs = AlertingHelpers.getFirstAlertFromKpi(miningKpi).getLastAlertEndTimeMs();
        // A null stored end means the KPI has never alerted, so it qualifies at once.
        if (lastAlertEndTimeMs == null) {
            return true;
        }
        KpiAggregationType defaultAggregation = miningKpi.getDefaultAggregation();
        MiningScheduleFrequencyType frequency = AlertingHelpers.getAlertingFrequency(processSyncFrequency, defaultAggregation, featureToggleClient.isFeatureEnabled("ae.actionable-alerts.alert-notification-frequency"));
        // E.g. if the latest full period ends at 1999 and one period is 1000 ms, the current
        // period starts at 2000 and the previous one at 1000; a KPI stamped 999 by an earlier run
        // passes, one stamped 1999 in this period fails until the next period.
        final long startOfCurrentFullPeriod =
                AlertingHelpers.getEndOfMostRecentFullPeriod(jobStartDate.getTime(), frequency) + 1;
        final long startOfLastFullPeriod =
                AlertingHelpers.subtractFrequencyFromTime(startOfCurrentFullPeriod, frequency);
        return lastAlertEndTimeMs <= startOfLastFullPeriod;
    }

    /**
     * Maps each subscriber of any alert to whether they hold viewer rights on the process, checked
     * while running as that user; only InsufficientPrivilegesException becomes false, any other
     * error propagates out of the run.
     */
    Map<User, Boolean> getSubscribersPermissions (List<KpiEmailAlertInfo> possibleAlerts, MiningProcess miningProcess) {
        Map<User, Boolean> securedSubscribers = new HashMap<>();

        for (KpiEmailAlertInfo possibleAlert: possibleAlerts) {
            MiningKpi kpi = possibleAlert.miningKpi();
            final Set<User> subscribers = kpi.getSubscribers();

            for (User subscriber: subscribers) {
                // A user subscribed to several alerting KPIs is checked only once.
                if (securedSubscribers.containsKey(subscriber)) {
                    continue;
                }

                springSecurityContext.runAs(subscriber.getUsername(), () -> {
                    try {
                        miningProcessService.checkUserHasRolePrivilegesForProcess(miningProcess, Roles.MINING_PROCESS_VIEWER);
                        securedSubscribers.put(subscriber, true);
                    }
                    catch (InsufficientPrivilegesException e) {
                        securedSubscribers.put(subscriber, false);
                    }
                    // The runAs callback must return a value; it is not used.
                    return null;
                });
            }
        }
        return securedSubscribers;
    }


    Map<Long, AlertingHelpers.AlertingTimePeriod> getTimePeriodForKpis(
            List<MiningKpi> miningKpis,
            MiningSyncSchedule processSyncSchedule,
            Date jobStartDate,
            boolean isAlertFrequencyEnabled
    ) {
        // Keyed by KPI id; Collectors.toMap throws IllegalStateException on a duplicate id and
        // NullPointerException if a computed period is null.
        return miningKpis.stream()
                .collect(Collectors.toMap(
                        MiningKpi::getId,
                        miningKpi -> AlertingHelpers.calculateTimePeriodForAlerting(
                                miningKpi,
                                processSyncSchedule,
                                jobStartDate,
                                isAlertFrequencyEnabled)));
    }

    /**
     * Aggregate and return possible alerts
     */
    List<KpiEmailAlertInfo> getAlertViolations(
            String logId,
            List<MiningKpi> kpisWithAlertingEnabled,
            Map<Long, AlertingHelpers.AlertingTimePeriod> kpisWithTimePeriod
    ) throws Exception {

        // Requests are keyed by KPI id; a KPI absent from the map or mapped to null gets no
        // request and is dropped below.
        var kpiIdToRequests = kpiToRequestGenerator.getRequestFromKpis(kpisWithAlertingEnabled, kpisWithTimePeriod);

        // relying on the order of the list passed in matching with the results
        // only keep the kpis where there is a valid request
        var filteredKpisWithRequest = kpisWithAlertingEnabled.stream().filter(miningKpi -> kpiIdToRequests.get(miningKpi.getId()) != null).collect(Collectors.teeing(
                Collectors.toList(),
                Collectors.mapping(miningKpi -> kpiIdToRequests.get(miningKpi.getId()), Collectors.toList()),
                ImmutablePair::of
        ));

        // filteredKpisWithRequest.left holds the KPIs with a request and .right their requests,
        // built in one pass in the same order, so index i in every list derived below refers to
        // the same KPI.
        List<AggregationRequestV3> calculationRequests =
                filteredKpisWithRequest.right.stream()
                        .map(MiningKpiToRequestGenerator.KpiAggregationRequests::kpiRequest)
                        .toList();

        // A KPI's scope statistics requests may be null; the null stays as an entry so later
        // positions don't shift.
        List<List<AggregationRequestV3>> scopeStatisticsRequests =
                filteredKpisWithRequest.right.stream()
                        .map(MiningKpiToRequestGenerator.KpiAggregationRequests::scopeStatisticsRequests)
                        .toList();

        // All KPI calculations go out in a single call, while scope statistics go out in one call
        // per KPI.
        List<AggregationResultV3> aggregatedCalculationData = getAggregationResults(logId, calculationRequests);
        List<List<AggregationResultV3>> aggregatedScopeStatisticsData = scopeStatisticsRequests.stream()
                .map(scopeStatsRequests -> executeScopeStatisticsRequests(scopeStatsRequests, logId))
                .toList();

        List<ScopeStatistics> scopeStatisticsFromResults = getScopeStatisticsFromResults(aggregatedScopeStatisticsData);
        // Hands the aligned KPI, result and statistics lists to the index-based evaluation.
        return getAlertViolations(filteredKpisWithRequest.left, aggregatedCalculationData, scopeStatisticsFromResults);
    }

    private static List<ScopeStatistics> getScopeStatisticsFromResults(List<List<AggregationResultV3>> aggregatedScopeStatisticsData) {
        return aggregatedScopeStatisticsData.stream()
                .map(MiningProcessUpdatedKpiAlertKafkaConsumer::convertResultsToScopeStatistics)
                .toList();
    }

    private static ScopeStatistics convertResultsToScopeStatistics(List<AggregationResultV3> aggregationResults) {
        // Needs at least two results, index 0 the case count and index 1 the event count; fewer,
        // or a null list from a KPI without scope requests, gives null statistics.
        if (aggregationResults == null || aggregationResults.size() < 2) {
            return null;
        }

        Long caseCountOrNull = getCountOrNullFromRequest(aggregationResults.get(0));
        Long eventCountOrNull = getCountOrNullFromRequest(aggregationResults.get(1));

        // Either count missing yields no statistics rather than a partial record.
        if (caseCountOrNull == null || eventCountOrNull == null) {
            return null;
        } else {
            return new ScopeStatistics(caseCountOrNull, eventCountOrNull, eventCountOrNull - caseCountOrNull);
        }
    }

    private static Long getCountOrNullFromRequest(AggregationResultV3 aggregationResultV3) {
        // Only the first data entry is read, and a count is returned only when that entry is an
        // AggregatedDataV3.
        List<AggregationResultV3DataInner> data = aggregationResultV3 == null ? null : aggregationResultV3.getData();
        if (data != null && !data.isEmpty()) {
            if (data.get(0).getActualInstance() instanceof AggregatedDataV3 successResult) {
                return KpiAlertHandlerHelper.getTotalCountFromRequest(successResult);
            }
        }
        return null;
    }

    private List<AggregationResultV3> executeScopeStatisticsRequests(List<AggregationRequestV3> scopeStatsRequests, String logId) {
        // A KPI without scope statistics requests keeps a null slot so positions stay aligned.
        if (scopeStatsRequests == null) {
            return null;
        }
        try {
            return getAggregationResults(logId, scopeStatsRequests);
        } catch (Exception e) {
            // The checked exception is wrapped because this runs inside a stream map lambda, which
            // can't throw checked exceptions.
            throw new KafkaSuppressedException(e);
        }
    }

    /**
     * Callers index the results by the position of each request; on a ClassCastException from the
     * batch call the fallback below rebuilds the list one request at a time.
     */
    private List<AggregationResultV3> getAggregationResults(String logId, List<AggregationRequestV3> orderedRequests) throws Exception {
        try {
            ProcessMiningCredential credentials = processMiningCredentialsFactory.getProcessMiningCredential();
            return processMiningClientService.aggregateDataV3(credentials, logId, orderedRequests);
        } catch (ClassCastException invalidKpiException) {
            // retry each request on its own; a request that still fails gets a null value in the results
            // to signal for no alerting
            List<AggregationResultV3> aggregationResults = new ArrayList<>();
            // Alignment relies on each single-request call returning exactly one result; a request
            // that still fails adds one null in its place.
            for (AggregationRequestV3 request : orderedRequests) {
                try {
                    ProcessMiningCredential credentials = processMiningCredentialsFactory.getProcessMiningCredential();
                    aggregationResults.addAll(processMiningClientService.aggregateDataV3(credentials, logId, ImmutableList.of(request)));
                } catch (ClassCastException invalidKpi) {
                    aggregationResults.add(null);
                }
            }

            return aggregationResults;
        }
    }

    private List<KpiEmailAlertInfo> getAlertViolations(
            List<MiningKpi> kpisWithRequest,
            List<AggregationResultV3> aggregatedData,
            List<ScopeStatistics> scopeStatisticsList
    ) {
        List<KpiEmailAlertInfo> kpisToAlertOn = new ArrayList<>();
        // The three lists are read at the same index, so they must keep the length and order built
        // in the public getAlertViolations.
        for (int i = 0; i < kpisWithRequest.size(); ++i) {
            MiningKpi kpi = kpisWithRequest.get(i);
            AggregationResultV3 kpiResult = aggregatedData.get(i);
            ScopeStatistics scopeStatistics = scopeStatisticsList.get(i);

            // A null result comes from a request that failed on its own in getAggregationResults;
            // that KPI simply doesn't alert.
            if (kpiResult == null) {
                continue;
            }

            // we need a result for the aggregated kpi data to be defined. We can potentially not have
            // a result for the scope statistics and still attempt to send alerts
            AggregationResultV3DataInner dataResult = kpiResult.getData().get(0);
            // Evaluates only when the first data entry succeeded and any second entry also
            // succeeded; scope statistics may still be null here.
            if (dataResult.getActualInstance() instanceof AggregatedDataV3
                    && (kpiResult.getData().size() < 2 || kpiResult.getData().get(1).getActualInstance() instanceof AggregatedDataV3)) {
                var handler = kpiAlertHandlerProvider.getHandlerForKpi(kpi);
                // A KPI with no handler is skipped rather than failing the run.
                if (handler != null) {
                    KpiEmailAlertInfo kpiAlertInfo = handler.getAlertInfoOrNull(kpi, kpiResult, scopeStatistics);
                    if (kpiAlertInfo != null) {
                        kpisToAlertOn.add(kpiAlertInfo);
                    }
                }
            }
        }
        return kpisToAlertOn;
    }

    private String[] getSecuredSubscribersForKpi(Map<User, Boolean> securedSubscribersMap, MiningKpi miningKpi) {
        Set<User> subscribers = miningKpi.getSubscribers();
        // Relies on the map holding every subscriber of this KPI, true because it was built from
        // the same alerts; a missing user would unbox null and throw.
        return subscribers.stream().filter(securedSubscribersMap::get).map(User::getUsername).toArray(String[]::new);
    }

    /**
     * Always records the sent count, then files the run into one share bucket.
     */
    void logProductMetricsForKpiAlerts(long numKpiAlertsSent, long possibleKpisToAlertOn) {
        ProductMetricsAggregatedDataCollector.recordData("processhq.processInsights.kpi.totalNumberOfNotificationsPerProcessSync", numKpiAlertsSent);
        // Returning here avoids 0 divided by 0, which as a double is NaN, fails every less-than
        // test and would land in the 76 to 100 bucket.
        if (possibleKpisToAlertOn == 0) {
            return;
        }
        double fractionOfKpisAlerted = ((double) numKpiAlertsSent / possibleKpisToAlertOn);
        // E.g. 3 of 10 sent gives 0.3, not below 0.26 but below 0.51, so the 26 to 50 bucket is
        // recorded; a share of exactly 0.25 lands in the lowest bucket.
        if (fractionOfKpisAlerted < 0.26) {
            ProductMetricsAggregatedDataCollector.recordData(METRIC_PERCENT_KPIS_ALERTING_0_TO_25);
        }
        else if (fractionOfKpisAlerted < 0.51) {
            ProductMetricsAggregatedDataCollector.recordData(METRIC_PERCENT_KPIS_ALERTING_26_TO_50);
        }
        else if (fractionOfKpisAlerted < 0.76) {
            ProductMetricsAggregatedDataCollector.recordData(METRIC_PERCENT_KPIS_ALERTING_51_TO_75);
        }
        else {
            ProductMetricsAggregatedDataCollector.recordData(METRIC_PERCENT_KPIS_ALERTING_76_TO_100);
        }
    }
}
