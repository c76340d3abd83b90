/*
 * Holds one Prometheus histogram, registered once when the class loads, and records load times
 * into it in seconds.
 */
package com.torneno.processHq.monitoring.dashboardsandreports;

import io.prometheus.client.Histogram;

public final class DashboardsAndReportsPrometheusMetrics {

  private static final double[] metricsBuckets = new double[] { 0.25, 0.5, 1, 2, 5, 10, 20 };

  private static final Histogram histogram = Histogram.build()
      .namespace("appian")
      .subsystem("sysrule")
      .name("dashboardsAndReports_latency_seconds")
      .help("Histogram for Dashboards and Reports load time metrics")
      .buckets(metricsBuckets)
      .register();

  private DashboardsAndReportsPrometheusMetrics() {
  }

  public static void logEvalTime(long responseTimeInMs, String... labels) {
    // Converts milliseconds to seconds: 1500 ms is observed as 1.5, which falls in the 2-second
    // bucket.
    histogram.observe(responseTimeInMs / 1000D);
  }
}
