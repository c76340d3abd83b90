/*
 * Computes, for each KPI type class in supportedKpiTypeClasses, the minimum, maximum and average
 * number of insights attached to a single KPI, and builds header names in the same order.
 * getMetricsData and getColumnNames both walk the same static list and emit three entries per
 * class, so values and names line up by position.
 */
package com.torneno.processHq.monitoring.kpi;

import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.persistence.entities.customKpi.duration.MiningKpiTypeDuration;

import java.util.ArrayList;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.Map;
import java.util.stream.Collectors;

public class MiningInsightsPerKpiStats {

  /**
   * List order fixes column order; the base MiningKpiType entry counts insights of every KPI type.
   */
  static List<Class<? extends MiningKpiType>> supportedKpiTypeClasses = List.of(
      MiningKpiTypeDuration.class,
      MiningKpiTypeCount.class,
      MiningKpiType.class);

  public List<Object> getMetricsData(List<MiningInsight> allInsights) {

    List<Object> numberOfInsights = new ArrayList<>();

    supportedKpiTypeClasses.forEach(
        supportedKpiTypeClass -> {
          LongSummaryStatistics insightsPerKpiStats = getInsightsPerKpiStats(allInsights, supportedKpiTypeClass);
          // Empty statistics report min Long.MAX_VALUE and max Long.MIN_VALUE, so three zeros are
          // written instead when no KPI has a matching insight.
          if (insightsPerKpiStats != null && insightsPerKpiStats.getCount() > 0) {
            numberOfInsights.add(insightsPerKpiStats.getMin());
            numberOfInsights.add(insightsPerKpiStats.getMax());
            numberOfInsights.add(insightsPerKpiStats.getAverage());
          } else {
            numberOfInsights.add(0);
            numberOfInsights.add(0);
            numberOfInsights.add(0);
          }
        });

    return numberOfInsights;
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
    // Strips the class-name prefix: MiningKpiTypeDuration gives "Minimum Number Of Duration
    // Insights per KPI", while MiningKpiType leaves an empty string and no extra space, giving
    // "Minimum Number Of Insights per KPI".
    String trimmedMiningKpiType = miningKpiType.replace("MiningKpiType", "").trim();
    String space = trimmedMiningKpiType.isBlank() ? "" : " ";
    return aggregateMetric + " Number Of " + trimmedMiningKpiType + space + "Insights per KPI";
  }

  private static LongSummaryStatistics getInsightsPerKpiStats(List<MiningInsight> allInsights, Class<? extends MiningKpiType> kpiTypeClass) {
    // Insights without a KPI or failing the type filter are dropped, the rest grouped by KPI id
    // and counted; e.g. insights on KPIs 7, 7 and 9 give counts 2 and 1, so min 1, max 2, average
    // 1.5. A KPI with no insight has no entry.
    Map<Long, Long> insightCountsPerKpi = allInsights.stream()
        .filter(insight -> insight.getMiningKpi() != null)
        .filter(insight -> {
          if (MiningKpiType.class.equals(kpiTypeClass)) {
            return true;
          }
          return insight.getMiningKpi().getKpiType().getClass().isAssignableFrom(kpiTypeClass);
        })
        .collect(Collectors.groupingBy(miningInsight -> miningInsight.getMiningKpi().getId(), Collectors.counting()));
    return insightCountsPerKpi.values().stream().mapToLong(Long::valueOf).summaryStatistics();
  }

}
