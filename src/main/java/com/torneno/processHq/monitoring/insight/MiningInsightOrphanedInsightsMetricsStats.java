/*
 * Builds one row of orphaned-insight counts, where an orphaned insight is one whose getMiningKpi()
 * is null, together with the matching column headers. getMetricsData and getColumnNames both walk
 * supportedKpiTypeClasses in its insertion order, so the nth value lines up with the nth header,
 * and changing the set changes both lists together.
 */
package com.torneno.processHq.monitoring.insight;

import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.persistence.entities.customKpi.duration.MiningKpiTypeDuration;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MiningInsightOrphanedInsightsMetricsStats {

  /**
   * Guava's ImmutableSet keeps insertion order; the base MiningKpiType entry stands for the final
   * total column rather than a per-type column.
   */
  static Set<Class<? extends MiningKpiType>> supportedKpiTypeClasses = ImmutableSet.of(
      MiningKpiTypeDuration.class,
      MiningKpiTypeCount.class,
      MiningKpiType.class);

  public List<Object> getMetricsData(List<MiningInsight> allInsights) {
    List<Object> metricsData = new ArrayList<>();
    metricsData.addAll(getOrphanedInsightsMetricsData(allInsights));
    return metricsData;
  }

  private List<Object> getOrphanedInsightsMetricsData(List<MiningInsight> allInsights) {
    List<Object> metricsData = new ArrayList<>();
    long numInsightsWithNoKpi = allInsights.stream().filter(insight -> insight.getMiningKpi()==null).count();

    supportedKpiTypeClasses.forEach(supportedKpiTypeClass -> {
      // Every orphaned insight is reported under the duration column and the count column always
      // gets 0. The base type adds nothing here because the total is appended after the loop, so
      // with 4 orphaned insights the row is [4, 0, 4].
      if (MiningKpiTypeDuration.class.equals(supportedKpiTypeClass)) {
        metricsData.add(numInsightsWithNoKpi);
      }
      else if (!supportedKpiTypeClass.equals(MiningKpiType.class)) {
        metricsData.add(0L);
      }
    });
    // Each element is a boxed Long, so the cast holds.
    metricsData.add(metricsData.stream().mapToLong(metric -> (long) metric).sum());
    return metricsData;
  }

  public static Set<String> getColumnNames() {
    Set<String> metricKeys = new LinkedHashSet<>();
    supportedKpiTypeClasses.forEach(supportedKpiTypeClass -> metricKeys.add(generateOrphanedInsightsColumnName(supportedKpiTypeClass.getSimpleName())));
    return metricKeys;
  }

  private static String generateOrphanedInsightsColumnName(String miningKpiType) {
    String trimmedMiningKpiType = miningKpiType.replace("MiningKpiType","").trim();
    // The base type trims to an empty string, so the space is dropped to give "Count of All
    // Insights without a KPI" without a doubled space.
    String space = trimmedMiningKpiType.isBlank() ? "" : " ";
    return "Count of All " + trimmedMiningKpiType + space + "Insights without a KPI";
  }

}
