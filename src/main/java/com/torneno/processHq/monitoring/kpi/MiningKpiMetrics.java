/*
 * Flattens a MiningKpiStats into one CSV row and defines the matching header. The MiningKpiColumn
 * enum pairs each header label with a getter, and both getStatsAsList and
 * Layout.generateColumnNames walk its constants in declaration order and then append the
 * insights-per-KPI part from MiningInsightsPerKpiStats, so values and names line up by position.
 * The header carries one extra leading Timestamp column that getStatsAsList does not produce.
 */
package com.torneno.processHq.monitoring.kpi;

import com.torneno.common.logging.CsvHeaderLayout;
import com.torneno.common.logging.CsvLayout;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class MiningKpiMetrics {
    /**
     * Private constructor: the class is used only through its static members and nested types.
     */
    private MiningKpiMetrics() {}

    /**
     * Declaration order is the CSV column order; inserting, removing or reordering a constant
     * shifts every later column in both the header and each logged row, so existing log readers
     * would see values at different positions. Each label is header text and each function reads
     * one value from the stats object.
     */
    public enum MiningKpiColumn {
        TOTAL_NUMBER_KPI("Total Number of KPIs", MiningKpiStats::getTotalNumberOfKpis),
        TOTAL_SLA_KPI("Total Number of SLA KPIs", MiningKpiStats::getNumberOfSlaKpis),
        TOTAL_DURATION_KPI("Total Number of Duration KPIs", MiningKpiStats::getNumberOfDurationKpis),
        TOTAL_AGGREGATION_KPI("Total Number of Aggregations KPIs", MiningKpiStats::getNumberOfAggregationKpis),
        TOTAL_COUNT_KPI("Total Number of Count KPIs", MiningKpiStats::getNumberOfCountKpis),
        AVG_NUMBER_KPIS("Average Number of KPIs", MiningKpiStats::getAverageNumberOfKpis),
        MIN_NUMBER_KPIS("Minimum Number of KPIs", MiningKpiStats::getMinimumNumberOfKpis),
        MAX_NUMBER_KPIS("Maximum Number of KPIs", MiningKpiStats::getMaximumNumberOfKpis),
        AVG_NUM_OF_SLA_KPIS_PER_PROCESS("Average Number of SLA KPIs per Process", MiningKpiStats::getAverageNumOfSlaKpisPerProcess),
        AVG_NUM_OF_DURATION_KPIS_PER_PROCESS("Average Number of Duration KPIs per Process", MiningKpiStats::getAverageNumOfDurationKpisPerProcess),
        AVG_NUM_OF_AGGREGATION_KPIS_PER_PROCESS("Average Number of Aggregation KPIs per Process", MiningKpiStats::getAverageNumOfAggregationKpisPerProcess),
        AVG_NUM_OF_COUNT_KPIS_PER_PROCESS("Average Number of Count KPIs per Process", MiningKpiStats::getAverageNumOfCountKpisPerProcess),
        AVG_NUM_OF_PINNED_KPIS_PER_VIW("Average Number of Pinned KPIs per View", MiningKpiStats::getAverageNumberOfPinnedKpisPerView),
        MIN_NUM_OF_PINNED_KPIS_PER_VIW("Minimum Number of Pinned KPIs per View", MiningKpiStats::getMinimumNumberOfPinnedKpisPerView),
        MAX_NUM_OF_PINNED_KPIS_PER_VIW("Maximum Number of Pinned KPIs per View", MiningKpiStats::getMaximumNumberOfPinnedKpisPerView),
        AVG_NUM_OF_CASE_ATTRIBUTE_FILTERS("Average Number of Case Attribute Filters", MiningKpiStats::getAverageNumberOfCaseAttributeFilters),
        MIN_NUM_OF_CASE_ATTRIBUTE_FILTERS("Minimum Number of Case Attribute Filters", MiningKpiStats::getMinimumNumberOfCaseAttributeFilters),
        MAX_NUM_OF_CASE_ATTRIBUTE_FILTERS("Maximum Number of Case Attribute Filters", MiningKpiStats::getMaximumNumberOfCaseAttributeFilters),
        AVG_NUM_OF_CASE_ATTRIBUTE_FILTERS_FOR_DURATION("Average Number of Case Attribute Filters For Duration", MiningKpiStats::getAverageNumberOfCaseAttributeFiltersForDuration),
        MIN_NUM_OF_CASE_ATTRIBUTE_FILTERS_FOR_DURATION("Minimum Number of Case Attribute Filters For Duration", MiningKpiStats::getMinimumNumberOfCaseAttributeFiltersForDuration),
        MAX_NUM_OF_CASE_ATTRIBUTE_FILTERS_FOR_DURATION("Maximum Number of Case Attribute Filters For Duration", MiningKpiStats::getMaximumNumberOfCaseAttributeFiltersForDuration),
        AVG_NUM_OF_CASE_ATTRIBUTE_FILTERS_FOR_COUNT("Average Number of Case Attribute Filters For Count", MiningKpiStats::getAverageNumberOfCaseAttributeFiltersForCount),
        MIN_NUM_OF_CASE_ATTRIBUTE_FILTERS_FOR_COUNT("Minimum Number of Case Attribute Filters For Count", MiningKpiStats::getMinimumNumberOfCaseAttributeFiltersForCount),
        MAX_NUM_OF_CASE_ATTRIBUTE_FILTERS_FOR_COUNT("Maximum Number of Case Attribute Filters For Count", MiningKpiStats::getMaximumNumberOfCaseAttributeFiltersForCount),

        AVG_NUM_OF_CASE_ATTRIBUTE_FILTERS_FOR_STATISTIC("Average Number of Case Attribute Filters For Statistic", MiningKpiStats::getAverageNumberOfCaseAttributeFiltersForStatistic),
        MIN_NUM_OF_CASE_ATTRIBUTE_FILTERS_FOR_STATISTIC("Minimum Number of Case Attribute Filters For Statistic", MiningKpiStats::getMinimumNumberOfCaseAttributeFiltersForStatistic),
        MAX_NUM_OF_CASE_ATTRIBUTE_FILTERS_FOR_STATISTIC("Maximum Number of Case Attribute Filters For Statistic", MiningKpiStats::getMaximumNumberOfCaseAttributeFiltersForStatistic),

        AVG_NUM_OF_CASE_ATTRIBUTE_FILTER_VALUES("Average Number of Case Attribute Filter Values", MiningKpiStats::getAverageNumberOfCaseAttributeFilterValues),
        MIN_NUM_OF_CASE_ATTRIBUTE_FILTER_VALUES("Minimum Number of Case Attribute Filter Values", MiningKpiStats::getMinimumNumberOfCaseAttributeFilterValues),
        MAX_NUM_OF_CASE_ATTRIBUTE_FILTER_VALUES("Maximum Number of Case Attribute Filter Values", MiningKpiStats::getMaximumNumberOfCaseAttributeFilterValues),

        /**
         * The alert columns close the enum; everything after them in a row is the insights-per-KPI
         * data.
         */
        NUM_OF_KPIS_WITH_ALERTS_NOT_ENABLED("Number of KPIs with Alerts Not Enabled", MiningKpiStats::getNumberOfKpisWithAlertsNotEnabled),
        NUM_OF_SLA_KPIS_WITH_ACTIVE_ALERTS("Number of SLA KPIs with Active Alerts", MiningKpiStats::getNumberOfSlaKpisWithActiveAlerts),
        NUM_OF_DURATION_KPIS_WITH_ACTIVE_ALERTS("Number of Duration KPIs with Active Alerts", MiningKpiStats::getNumberOfDurationKpisWithActiveAlerts),
        NUM_OF_DURATION_KPIS_THRESHOLDS_NO_ALERTING("Number of Duration KPIs with Thresholds and No Alerting", MiningKpiStats::getNumberOfDurationKpisWithThresholdsAndNoAlerting),
        NUM_OF_PROCESSES_WITH_ACTIVE_KPI_ALERTS("Number of Processes with Active KPI Alerts", MiningKpiStats::getNumberOfProcessesWithActiveKpiAlerts),
        AVG_NUM_OF_SUBSCRIBERS_FOR_ACTIVE_KPI_ALERTS("Average Number of Subscribers for Active KPI Alerts", MiningKpiStats::getAverageNumberOfSubscribersForActiveKpiAlerts),
        NUM_OF_COUNT_KPIS_WITH_ACTIVE_ALERTS("Number of Count KPIs with Active Alerts", MiningKpiStats::getNumberOfCountKpisWithActiveAlerts),
        NUM_OF_COUNT_KPIS_THRESHOLDS_NO_ALERTING("Number of Count KPIs with Thresholds and No Alerting", MiningKpiStats::getNumberOfCountKpisWithThresholdsAndNoAlerting);

        private final String label;

        /**
         * Enum constants serialize by name alone, so this function is never part of a serialized
         * form; transient only makes that explicit.
         */
        private final transient Function<MiningKpiStats, Object> dataRetriever;

        MiningKpiColumn(String label, Function<MiningKpiStats, Object> dataRetriever) {
            this.label = label;
            this.dataRetriever = dataRetriever;
        }

        public String getColumnName() {
            return label;
        }

        /**
         * Package-private, so code outside this package gets values only through getStatsAsList.
         */
        Object getDataForColumn(MiningKpiStats stats) {
            return dataRetriever.apply(stats);
        }
    }

    /**
     * Produces the enum values in declaration order, then three min, max and average entries per
     * supported KPI type, with Integer zeros for a type whose KPIs have no insights. The row has
     * no timestamp entry, so it is one element shorter than the header.
     */
    public static List<Object> getStatsAsList(MiningKpiStats stats) {
        List<Object> dataList = new ArrayList<>();
        for (MiningKpiColumn column : MiningKpiColumn.values()) {
            dataList.add(column.getDataForColumn(stats));
        }

        // add the metric data
        dataList.addAll(stats.getMiningInsightsPerKpiMetricsData());

        // The caller receives a new mutable list on every call.
        return dataList;
    }

    /**
     * Represents the layout for the csv of the KPI stats.
     */
    public static class Layout extends CsvLayout {
        /**
         * Hands the header names and a numeric timestamp format to CsvLayout; the names are
         * computed once, at construction.
         */
        public Layout() {
            super(generateColumnNames(), CsvHeaderLayout.TimestampFormat.NUMERIC_TIMESTAMP);
        }

        /**
         * Order must mirror getStatsAsList: Timestamp, then one label per enum constant, then the
         * insights-per-KPI names such as "Minimum Number Of Duration Insights per KPI".
         */
        public static List<String> generateColumnNames() {
            List<String> columns = Lists.newArrayList();
            // Only the header has this column; the value row starts directly with the first enum
            // value.
            columns.add("Timestamp");
            for (MiningKpiMetrics.MiningKpiColumn column: MiningKpiColumn.values()) {
                columns.add(column.getColumnName());
            }

            // add the metrics data column names
            columns.addAll(MiningInsightsPerKpiStats.getColumnNames());

            return columns;
        }
    }
}
