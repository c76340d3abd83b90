// Stand-in for the platform's Process HQ page metrics: a Prometheus histogram of page evaluation times.
package com.torneno.monitoring.prometheus;

import io.prometheus.client.Histogram;

public final class ProcessHQPrometheusMetrics {
  private static final Histogram PAGE_EVAL_SECONDS = Histogram.build()
      .name("phq_page_evaluation_seconds").help("Evaluation time of Process HQ pages")
      .labelNames("page").buckets(0.25, 0.5, 1, 2, 5, 10, 20).register();

  private ProcessHQPrometheusMetrics() {}

  public static void logPHQEvalMs(long evaluationTimeMs, String page) {
    PAGE_EVAL_SECONDS.labels(page).observe(evaluationTimeMs / 1000d);
  }
}
