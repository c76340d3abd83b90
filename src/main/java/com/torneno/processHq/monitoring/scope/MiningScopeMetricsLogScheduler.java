/*
 * Periodically logs view metrics as one row by overriding three hooks of AbstractLogScheduler. The
 * runnable fetches fresh stats from MiningScopeService and logs them as the value list from
 * MiningScopeMetrics. The enabled check needs both a feature toggle and INFO level on the
 * dedicated logger, and the period is read from MonitoringConfiguration.
 */
package com.torneno.processHq.monitoring.scope;

import com.torneno.common.monitoring.AbstractLogScheduler;
import com.torneno.common.monitoring.MonitoringConfiguration;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.persistence.service.MiningScopeService;

import org.apache.log4j.Logger;

public class MiningScopeMetricsLogScheduler extends AbstractLogScheduler {
    public static final Logger PROCESS_HQ_VIEW_METRICS_LOG = Logger.getLogger("com.appian.data-metrics.phq_view");

    private final MiningScopeService miningScopeService;
    private final FeatureToggleClient featureToggleClient;
    private MonitoringConfiguration config;

    public MiningScopeMetricsLogScheduler(
            MonitoringConfiguration config,
            MiningScopeService miningScopeService,
            FeatureToggleClient featureToggleClient) {
        this.miningScopeService = miningScopeService;
        this.featureToggleClient = featureToggleClient;
        this.config = config;
    }

    @Override
    protected Runnable getLoggingRunnable() {
        return () -> {
            MiningScopeMetricsStats viewStats = miningScopeService.getScopeMetricsStats();
            // The message is the raw List of values with no timestamp, in the column order defined
            // by MiningScopeMetrics.
            PROCESS_HQ_VIEW_METRICS_LOG.info(MiningScopeMetrics.getStatsAsList(viewStats));
        };
    }

    @Override
    protected boolean isLoggingEnabled() {
        // Only enable logging for customers with Advanced toggle
        if (featureToggleClient.isFeatureEnabled("ae.mining-data-prep.phq-customer-license.advanced")) {
            // Both conditions must hold; with the toggle on but INFO disabled on this logger,
            // nothing is logged.
            return PROCESS_HQ_VIEW_METRICS_LOG.isInfoEnabled();
        }
        return false;
    }

    @Override
    protected long getLogPeriodMs() {
        // Read from the configuration each time this is called, not stored here.
        return this.config.getProcessHqViewMetricsPeriodMs();
    }
}
