// Stand-in for the platform's monitoring settings: how often each usage-metrics log is written (a day, or the
// milliseconds of the system property monitoring.logPeriodMs).
package com.torneno.common.monitoring;

import java.util.concurrent.TimeUnit;
import lombok.Getter;

@Getter
public class MonitoringConfiguration {
  private static final long PERIOD_MS = Long.getLong("monitoring.logPeriodMs", TimeUnit.DAYS.toMillis(1));
  private long dataGovernanceMetricsPeriodMs = PERIOD_MS;
  private long processHqInsightMetricsPeriodMs = PERIOD_MS;
  private long processHqKpiMetricsPeriodMs = PERIOD_MS;
  private long processHqViewMetricsPeriodMs = PERIOD_MS;
}
