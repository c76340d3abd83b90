/*
 * Computes the minimum, maximum and average snapshot savings of insights that have a KPI, split by
 * the runtime class of the KPI type, and produces the matching column headers. getMetricsData and
 * getColumnNames both iterate supportedKpiTypeClasses in its insertion order and emit three
 * entries per class, so values and headers line up: duration minimum, maximum and average, then
 * count minimum, maximum and average.
 */
package com.torneno.processHq.monitoring.insight;

import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.persistence.entities.customKpi.duration.MiningKpiTypeDuration;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class MiningInsightPotentialImprovementsMetricsStats {

  /**
   * Only these two types get columns; insights whose KPI type is any other class are still grouped
   * but never read.
   */
  static Set<Class<? extends MiningKpiType>> supportedKpiTypeClasses = ImmutableSet.of(
      MiningKpiTypeDuration.class,
      MiningKpiTypeCount.class);

  public List<Object> getMetricsData(List<MiningInsight> allInsights) {

    // For each type of insight (duration or count), get: min, max, average of applying the insight's value to the snapshot
    Map<Class<? extends MiningKpiType>, DoubleSummaryStatistics> miningKpiTypeSummaryStats = allInsights
        .stream()
        .filter(insight -> insight.getMiningKpi()!=null)
        .collect(
            Collectors.groupingBy(
            insight -> insight.getMiningKpi().getKpiType().getClass(),
            Collectors.summarizingDouble(insight -> insight.getSavingsCfg().getSnapshotSavings())
        ));

    List<Object> metricsData = new ArrayList<>();
    supportedKpiTypeClasses.forEach(supportedKpiTypeClass -> {
      // A missing key means no insight with a KPI had this type, and get then returns null;
      // groupingBy does not create empty groups, so a present entry always has a count of at least
      // one.
      DoubleSummaryStatistics summaryStats = miningKpiTypeSummaryStats.get(supportedKpiTypeClass);
      // Types without any insights report 0 for min, max and average
      if (summaryStats != null && summaryStats.getCount() > 0) {
        metricsData.add(summaryStats.getMin());
        metricsData.add(summaryStats.getMax());
        metricsData.add(summaryStats.getAverage());
      }
      else {
        // These placeholders are boxed Integer values, unlike the Double values added in the other
        // branch.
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
    });
    return metricKeys;
  }

  private static String generateColumnName(String aggregateMetric, String miningKpiType) {
    // For example MiningKpiTypeDuration becomes "Duration", giving "Average Potential Improvements
    // for Duration".
    String trimmedMiningKpiType = miningKpiType.replace("MiningKpiType","").trim();
    return aggregateMetric + " Potential Improvements for " + trimmedMiningKpiType;
  }
}
