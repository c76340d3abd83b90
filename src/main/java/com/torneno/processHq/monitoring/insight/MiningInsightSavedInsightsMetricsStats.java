/*
 * Counts the insights that have a KPI, per KPI type, appends a total, and produces the matching
 * column headers. getMetricsData and getColumnNames walk supportedKpiTypeClasses in insertion
 * order. The base MiningKpiType entry yields no per-type value, but its header names the total
 * column appended last, so both lists have three entries.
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
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class MiningInsightSavedInsightsMetricsStats {

  static Set<Class<? extends MiningKpiType>> supportedKpiTypeClasses = ImmutableSet.of(
      MiningKpiTypeDuration.class,
      MiningKpiTypeCount.class,
      MiningKpiType.class);

  public List<Object> getMetricsData(List<MiningInsight> allInsights) {
    List<Object> metricsData = new ArrayList<>();
    metricsData.addAll(getSavedInsightMetricsData(allInsights));
    return metricsData;
  }

  private List<Object> getSavedInsightMetricsData(List<MiningInsight> allInsights) {
    List<Object> metricsData = new ArrayList<>();
    // Grouping by simple class name means a listed type is found below only when an insight's KPI
    // type has exactly the same simple name.
    Map<String, Long> insightsPerType = allInsights.stream().filter(insight -> insight.getMiningKpi()!=null).collect(
        Collectors.groupingBy(
            insight -> insight.getMiningKpi().getKpiType().getClass().getSimpleName(),
            Collectors.counting()
        ));
    supportedKpiTypeClasses.forEach(supportedKpiTypeClass -> {
      // The base type is skipped because its column is filled by the total after the loop; listed
      // types missing from the map report 0.
      if (!supportedKpiTypeClass.equals(MiningKpiType.class)) {
        metricsData.add(insightsPerType.getOrDefault(supportedKpiTypeClass.getSimpleName(), 0L));
      }
    });
    // The total sums only the duration and count values, so insights whose KPI is of any other
    // type are not in it. With 3 duration and 2 count insights the row is [3, 2, 5].
    metricsData.add(metricsData.stream().mapToLong(metric -> (long) metric).sum());
    return metricsData;
  }

  public static Set<String> getColumnNames() {
    Set<String> metricKeys = new LinkedHashSet<>();
    supportedKpiTypeClasses.forEach(supportedKpiTypeClass -> metricKeys.add(generateSavedInsightsColumnName(supportedKpiTypeClass.getSimpleName())));
    return metricKeys;
  }

  private static String generateSavedInsightsColumnName(String miningKpiType) {
    String trimmedMiningKpiType = miningKpiType.replace("MiningKpiType","").trim();
    // For the base type the trimmed name is empty, giving "Total Number of Saved Insights for
    // KPIs" with a single space.
    String space = trimmedMiningKpiType.isBlank() ? "" : " ";
    return "Total Number of Saved Insights for " + trimmedMiningKpiType + space + "KPIs";
  }

}
