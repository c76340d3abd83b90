/*
 * Supplies the scheduler base class with three things. The runnable computes a fresh snapshot and
 * writes it as one INFO entry to a dedicated logger. Enablement depends on a feature toggle and on
 * that logger's level. The period is read from MonitoringConfiguration.
 */
package com.torneno.processHq.governance.monitoring;

import com.torneno.common.monitoring.AbstractLogScheduler;
import com.torneno.common.monitoring.MonitoringConfiguration;
import com.torneno.features.FeatureToggleClient;

import org.apache.log4j.Logger;

public class GovernanceMetricsLogScheduler extends AbstractLogScheduler {
	public static final Logger PROCESS_HQ_GOVERNANCE_METRICS_LOG = Logger.getLogger("com.appian.data-metrics.phq_governance");

	private static final String PHQ_ADVANCED_LICENSE_FT = "ae.mining-data-prep.phq-customer-license.advanced";

	private final GovernanceMetricsCalculator governanceMetricsCalculator;
	private final FeatureToggleClient featureToggleClient;
	private final MonitoringConfiguration config;
	
	public GovernanceMetricsLogScheduler(MonitoringConfiguration config, GovernanceMetricsCalculator governanceMetricsCalculator,
											FeatureToggleClient featureToggleClient) {
		this.governanceMetricsCalculator = governanceMetricsCalculator;
		this.featureToggleClient = featureToggleClient;
		this.config = config;
	}

	@Override
	protected Runnable getLoggingRunnable() {
		// Each run passes the list object itself to info, so formatting is left to whatever layout
		// is configured for this logger.
		return () -> {
			GovernanceMetricsStats governanceStats = governanceMetricsCalculator.getGovernanceMetrics();
			PROCESS_HQ_GOVERNANCE_METRICS_LOG.info(GovernanceMetrics.getStatsAsList(governanceStats));
		};
	}

	@Override
	protected boolean isLoggingEnabled() {
		// Both conditions must hold: the toggle must be on and the logger must accept INFO. When
		// the toggle is off, the logger level is never checked.
		if (featureToggleClient.isFeatureEnabled(PHQ_ADVANCED_LICENSE_FT)) {
			return PROCESS_HQ_GOVERNANCE_METRICS_LOG.isInfoEnabled();
		}
		return false;
	}

	@Override
	protected long getLogPeriodMs() {
		return config.getDataGovernanceMetricsPeriodMs();
	}
}
