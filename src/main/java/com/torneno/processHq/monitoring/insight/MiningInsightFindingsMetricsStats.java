/*
 * Summarises how many findings each insight has, split by KPI type, as four numbers per supported
 * type: minimum, maximum, average and total. getMetricsData and getColumnNames walk the same
 * static set in the same order, so value i lines up with column name i. With two types in the set,
 * each method yields eight entries.
 */
package com.torneno.processHq.monitoring.insight;

import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.persistence.entities.customKpi.duration.MiningKpiTypeDuration;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class MiningInsightFindingsMetricsStats {

  /**
   * Guava's ImmutableSet keeps insertion order, so Duration always comes before Count, in the data
   * and in the column names alike.
   */
  static Set<Class<? extends MiningKpiType>> supportedKpiTypeClasses = ImmutableSet.of(MiningKpiTypeDuration.class, MiningKpiTypeCount.class);
  /**
   * Insights without a KPI are skipped. The rest are grouped by the exact runtime class of their
   * KPI type, so a class that is not in the set, including a subclass of one that is, never
   * reaches the output.
   */
  public List<Object> getMetricsData(List<MiningInsight> allInsights) {
    /*
     * Return Type
     * 0: Minimum Number of Findings
     * 1: Maximum Number of Findings
     * 2: Average Number of Findings
     * 3: Total Number of Findings
     */
    Map<Class<? extends MiningKpiType>, LongSummaryStatistics> miningKpiTypeSummaryStats = allInsights.stream()
        .filter(miningInsight -> miningInsight.getMiningKpi() != null)
        .collect(Collectors.groupingBy(
            miningInsight -> miningInsight.getMiningKpi().getKpiType().getClass(),
            Collectors.summarizingLong(miningInsight -> miningInsight.getInsightFindings().size())
        ));

    List<Object> metricsData = new ArrayList<>();
    supportedKpiTypeClasses.forEach(supportedKpiTypeClass -> {
      LongSummaryStatistics summaryStats = miningKpiTypeSummaryStats.get(supportedKpiTypeClass);
      // A type with no insights gets four zeros in place of the statistics' empty defaults. These
      // zeros are Integer, while real values are Long, or Double for the average.
      if(summaryStats != null && summaryStats.getCount() > 0) {
        metricsData.add(summaryStats.getMin());
        metricsData.add(summaryStats.getMax());
        // The average is a double: findings counts 2, 3 and 7 give min 2, max 7, average 4.0 and
        // sum 12.
        metricsData.add(summaryStats.getAverage());
        metricsData.add(summaryStats.getSum());
      } else {
        metricsData.add(0);
        metricsData.add(0);
        metricsData.add(0);
        metricsData.add(0);
      }
    });
    return metricsData;
  }

  public static List<String> getColumnNames() {
    List<String> metricKeys = new ArrayList<>();
    supportedKpiTypeClasses.forEach(supportedKpiTypeClass -> {
      metricKeys.add(generateColumnName("Minimum", supportedKpiTypeClass.getSimpleName()));
      metricKeys.add(generateColumnName("Maximum", supportedKpiTypeClass.getSimpleName()));
      metricKeys.add(generateColumnName("Average", supportedKpiTypeClass.getSimpleName()));
      metricKeys.add(generateColumnName("Total", supportedKpiTypeClass.getSimpleName()));
    });
    return metricKeys;
  }

  private static String generateColumnName(String aggregateMetric, String miningKpiType) {
    // "MiningKpiTypeDuration" becomes "Duration", which gives "Minimum Number of Findings in
    // Insight for Duration".
    String trimmedMiningKpiType = miningKpiType.replace("MiningKpiType", "").trim();
    return aggregateMetric + " Number of Findings in Insight for " + trimmedMiningKpiType;
  }
}
