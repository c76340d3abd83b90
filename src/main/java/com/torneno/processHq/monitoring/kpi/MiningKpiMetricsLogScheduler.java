/*
 * Periodically logs one KPI statistics row to a dedicated log4j logger by filling three hooks of
 * AbstractLogScheduler: the task to run, whether to run it and the period. Each run asks
 * MiningKpiMetricsProcessor for fresh statistics and turns them into a list with
 * MiningKpiMetrics.getStatsAsList.
 */
package com.torneno.processHq.monitoring.kpi;

import com.torneno.common.monitoring.AbstractLogScheduler;
import com.torneno.common.monitoring.MonitoringConfiguration;
import com.torneno.features.FeatureToggleClient;

import org.apache.log4j.Logger;

/**
 * Responsible for scheduling the logging of KPI stats, in the format given
 * by {@link com.torneno.processHq.monitoring.kpi.MiningKpiMetrics.Layout}.
 */
public class MiningKpiMetricsLogScheduler extends AbstractLogScheduler {

    public static final Logger PROCESS_HQ_KPI_METRICS_LOG = Logger.getLogger("com.appian.data-metrics.phq_kpi");

    private final MiningKpiMetricsProcessor miningKpiMetricsProcessor;
    private final FeatureToggleClient featureToggleClient;
    private final MonitoringConfiguration config;


    public MiningKpiMetricsLogScheduler(MonitoringConfiguration config,
                                        MiningKpiMetricsProcessor miningKpiMetricsProcessor,
                                        FeatureToggleClient featureToggleClient) {
        this.miningKpiMetricsProcessor = miningKpiMetricsProcessor;
        this.featureToggleClient = featureToggleClient;
        this.config = config;
    }

    @Override
    protected Runnable getLoggingRunnable() {
        // Statistics are recomputed on every run, so each log line reflects the stored data at
        // that moment; the list object itself is the log message.
        return () -> PROCESS_HQ_KPI_METRICS_LOG.info(MiningKpiMetrics.getStatsAsList(miningKpiMetricsProcessor.getMiningKpiStats()));
    }

    @Override
    protected boolean isLoggingEnabled() {
        // Logging needs both the feature toggle and INFO level on the logger; with the toggle off,
        // the logger level is not consulted.
        if(featureToggleClient.isFeatureEnabled("ae.mining-data-prep.phq-customer-license.advanced")){
            return PROCESS_HQ_KPI_METRICS_LOG.isInfoEnabled();
        }
        return false;
    }


    @Override
    protected long getLogPeriodMs() {
        // The period is read from configuration on each call, in milliseconds.
        return config.getProcessHqKpiMetricsPeriodMs();
    }
}
