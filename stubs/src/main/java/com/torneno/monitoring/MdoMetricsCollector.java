// Stand-in for the platform's data-object operation metrics: counts and times each operation in Prometheus.
package com.torneno.monitoring;

import com.torneno.common.monitoring.Stopwatch;
import io.prometheus.client.Summary;

public class MdoMetricsCollector {
  private static final Summary DURATION = Summary.build()
      .name("mdo_operation_duration_seconds").help("Duration of data-object operations")
      .labelNames("metric", "subsystem", "operation", "success", "primary").register();

  public void recordMetric(MdoMetricName metricName, Stopwatch stopwatch, String subsystem, String operation,
      boolean success, boolean primary) {
    DURATION.labels(metricName.name(), subsystem, operation, String.valueOf(success), String.valueOf(primary))
        .observe(stopwatch.measureMillis() / 1000d);
  }
}
