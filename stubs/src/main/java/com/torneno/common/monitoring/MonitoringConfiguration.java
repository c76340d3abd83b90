// Stand-in for the platform's monitoring settings: how often each usage-metrics log is written.
package com.torneno.common.monitoring;

import java.util.concurrent.TimeUnit;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MonitoringConfiguration {
  private long dataGovernanceMetricsPeriodMs = TimeUnit.DAYS.toMillis(1);
  private long processHqInsightMetricsPeriodMs = TimeUnit.DAYS.toMillis(1);
  private long processHqKpiMetricsPeriodMs = TimeUnit.DAYS.toMillis(1);
  private long processHqViewMetricsPeriodMs = TimeUnit.DAYS.toMillis(1);
}
