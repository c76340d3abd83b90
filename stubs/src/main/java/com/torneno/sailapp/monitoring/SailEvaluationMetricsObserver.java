// Stand-in for the platform's hook that is told how long a page took to evaluate.
package com.torneno.sailapp.monitoring;

public interface SailEvaluationMetricsObserver {
  boolean canLog(String destinationUrl);

  void logMetricForEvaluationTime(String destinationUrl, long evaluationTimeInMs);
}
