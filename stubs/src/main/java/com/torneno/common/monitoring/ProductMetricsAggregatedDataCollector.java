// Stand-in for the platform's product metrics collector: sums the recorded values per metric key in memory.
package com.torneno.common.monitoring;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProductMetricsAggregatedDataCollector {
  private static final Logger LOG = LoggerFactory.getLogger(ProductMetricsAggregatedDataCollector.class);
  private static final Map<String, Long> TOTALS = new ConcurrentHashMap<>();

  private ProductMetricsAggregatedDataCollector() {}

  public static void recordData(String key) {
    recordData(key, 1);
  }

  public static void recordData(String key, long value) {
    long total = TOTALS.merge(key, value, Long::sum);
    LOG.debug("{} += {} (total {})", key, value, total);
  }
}
