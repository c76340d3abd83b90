/*
 * Periodically writes one row of insight metrics to a dedicated log4j logger. Each run asks
 * MiningInsightMetricsProcessor for fresh statistics and logs them as the list built by
 * MiningInsightMetrics.getStatsAsList. The period comes from MonitoringConfiguration.
 */
package com.torneno.processHq.monitoring.insight;

import com.torneno.common.monitoring.AbstractLogScheduler;
import com.torneno.common.monitoring.MonitoringConfiguration;
import com.torneno.features.FeatureToggleClient;

import org.apache.log4j.Logger;

public class MiningInsightMetricsLogScheduler extends AbstractLogScheduler {

    public static final Logger PROCESS_HQ_INSIGHT_METRICS_LOG = Logger.getLogger("com.appian.data-metrics.phq_insight");

    private final MiningInsightMetricsProcessor miningInsightMetricsProcessor;
    private final FeatureToggleClient featureToggleClient;
    private final MonitoringConfiguration config;

    public MiningInsightMetricsLogScheduler(
            MonitoringConfiguration config,
            MiningInsightMetricsProcessor miningInsightMetricsProcessor,
            FeatureToggleClient featureToggleClient
    ) {
        this.miningInsightMetricsProcessor = miningInsightMetricsProcessor;
        this.featureToggleClient = featureToggleClient;
        this.config = config;
    }

    @Override
    protected Runnable getLoggingRunnable() {
        return () -> {
            // The statistics are recomputed on every run and are not cached between runs.
            MiningInsightStats insightStats = miningInsightMetricsProcessor.getMiningInsightStats();
            PROCESS_HQ_INSIGHT_METRICS_LOG.info(MiningInsightMetrics.getStatsAsList(insightStats));
        };
    }

    @Override
    protected boolean isLoggingEnabled() {
        // The feature toggle is checked first. Only when it is on does the logger's info level
        // decide; otherwise this returns false whatever the log configuration says.
        if (featureToggleClient.isFeatureEnabled("ae.mining-data-prep.phq-customer-license.advanced")) {
            return PROCESS_HQ_INSIGHT_METRICS_LOG.isInfoEnabled();
        }
        return false;
    }

    @Override
    protected long getLogPeriodMs() {
        return config.getProcessHqInsightMetricsPeriodMs();
    }
}
