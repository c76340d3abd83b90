/*
 * Defines the CSV columns for view (scope) metrics, each pairing a header label with a getter on
 * MiningScopeMetricsStats, and uses one enum ordering both to build the header and to turn a stats
 * object into a row of values. Layout puts a Timestamp column first and then every enum label,
 * while getStatsAsList returns only the metric values in the same enum order, with no timestamp.
 * Adding, removing or reordering enum constants therefore changes the header and the rows
 * together, keeping them aligned.
 */
package com.torneno.processHq.monitoring.scope;

import com.torneno.common.logging.CsvHeaderLayout;
import com.torneno.common.logging.CsvLayout;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class MiningScopeMetrics {
    /**
     * Only static members and nested types live here, so no instance is ever created.
     */
    private MiningScopeMetrics() {}

    @SuppressWarnings("PMD.ImmutableField")
    public enum MiningScopeMetricsColumn {

        INVALID_VIEWS_COUNT("Invalid Views Count", MiningScopeMetricsStats::getTotalInvalidViews),
        TOTAL_VIEWS_COUNT("Views Count", MiningScopeMetricsStats::getNumberOfCreatedViews),
        AVG_VIEWS_PER_PROCESS("Average Number Of Views", MiningScopeMetricsStats::getAverageCreatedViewsPerProcess),
        MAX_VIEWS_PER_PROCESS("Maximum Number Of Views", MiningScopeMetricsStats::getMaxCreatedViewsPerProcess),
        MIN_VIEWS_PER_PROCESS("Minimum Number Of Views", MiningScopeMetricsStats::getMinCreatedViewsPerProcess),

        VIEWS_WITH_ATTR_FILTER("Views With Attribute Filter Applied Count", MiningScopeMetricsStats::getViewsWithAttributeFilter),
        AVG_ATTR_FILTERS("Average Number Of View Attribute Filters", MiningScopeMetricsStats::getAverageAttributeFiltersPerView),
        MAX_ATTR_FILTERS("Maximum Number Of View Attribute Filters", MiningScopeMetricsStats::getMaxAttributeFiltersPerView),
        MIN_ATTR_FILTERS("Minimum Number Of View Attribute Filters", MiningScopeMetricsStats::getMinAttributeFiltersPerView),

        VIEWS_WITH_ACTIVITY_FILTER("Views With Activity Filter Applied Count", MiningScopeMetricsStats::getViewsWithActivityFilter),
        AVG_ACTIVITY_FILTERS("Average Number Of View Activity Filters", MiningScopeMetricsStats::getAverageActivityFiltersPerView),
        MAX_ACTIVITY_FILTERS("Maximum Number Of View Activity Filters", MiningScopeMetricsStats::getMaxActivityFiltersPerView),
        MIN_ACTIVITY_FILTERS("Minimum Number Of View Activity Filters", MiningScopeMetricsStats::getMinActivityFiltersPerView),

        AVG_ATTR_VALUES("Average Number Of View Attribute Value Filters", MiningScopeMetricsStats::getAverageAttributeValuesPerView),
        MAX_ATTR_VALUES("Maximum Number Of View Attribute Value Filters", MiningScopeMetricsStats::getMaxAttributeValuesPerView),
        MIN_ATTR_VALUES("Minimum Number Of View Attribute Value Filters", MiningScopeMetricsStats::getMinAttributeValuesPerView),

        AVG_MERGED_ACTIVITY_FILTERS("Average Number Of View Activity Filters By Card", MiningScopeMetricsStats::getAverageMergedActivityFiltersPerView),
        MAX_MERGED_ACTIVITY_FILTERS("Maximum Number Of View Activity Filters By Card", MiningScopeMetricsStats::getMaxMergedActivityFiltersPerView),
        MIN_MERGED_ACTIVITY_FILTERS("Minimum Number Of View Activity Filters By Card", MiningScopeMetricsStats::getMinMergedActivityFiltersPerView),

        VIEWS_WITH_DIRECT_SEQUENCE_FILTER("Views With Direct Sequence Filter Applied Count", MiningScopeMetricsStats::getViewsWithDirectSequenceFilter),
        AVG_DIRECT_SEQUENCE_FILTERS("Average Number Of View Direct Sequence Filters", MiningScopeMetricsStats::getAverageDirectSequenceFiltersPerView),
        MAX_DIRECT_SEQUENCE_FILTERS("Maximum Number Of View Direct Sequence Filters", MiningScopeMetricsStats::getMaxDirectSequenceFiltersPerView),
        MIN_DIRECT_SEQUENCE_FILTERS("Minimum Number Of View Direct Sequence Filters", MiningScopeMetricsStats::getMinDirectSequenceFiltersPerView),

        VIEWS_WITH_INDIRECT_SEQUENCE_FILTER("Views With Indirect Sequence Filter Applied Count", MiningScopeMetricsStats::getViewsWithIndirectSequenceFilter),
        AVG_INDIRECT_SEQUENCE_FILTERS("Average Number Of View Indirect Sequence Filters", MiningScopeMetricsStats::getAverageIndirectSequenceFiltersPerView),
        MAX_INDIRECT_SEQUENCE_FILTERS("Maximum Number Of View Indirect Sequence Filters", MiningScopeMetricsStats::getMaxIndirectSequenceFiltersPerView),
        MIN_INDIRECT_SEQUENCE_FILTERS("Minimum Number Of View Indirect Sequence Filters", MiningScopeMetricsStats::getMinIndirectSequenceFiltersPerView),

        VIEWS_WITH_DURATION_FILTER("Views With Case Duration Filter Applied Count", MiningScopeMetricsStats::getViewsWithDurationFilter),
        AVG_DURATION_FILTERS("Average Number Of View Case Duration Filters", MiningScopeMetricsStats::getAverageDurationFiltersPerView),
        MAX_DURATION_FILTERS("Maximum Number Of View Case Duration Filters", MiningScopeMetricsStats::getMaxDurationFiltersPerView),
        MIN_DURATION_FILTERS("Minimum Number Of View Case Duration Filters", MiningScopeMetricsStats::getMinDurationFiltersPerView);

        private final String label;

        /**
         * Marked transient so serialization skips the function; Java serializes enum constants by
         * name, so the getter is taken from the constant again on reading.
         */
        private final transient Function<MiningScopeMetricsStats, Object> valueFunction;

        MiningScopeMetricsColumn(String label, Function<MiningScopeMetricsStats, Object> valueFunction) {
            this.label = label;
            this.valueFunction = valueFunction;
        }

        /**
         * Used as the header text for this column in Layout.
         */
        public String getColumnName() {
            return this.label;
        }

        /**
         * Calls the stored getter on the given stats; passing null throws NullPointerException,
         * because an unbound method reference has no receiver to call the getter on.
         */
        Object getDataForColumn(MiningScopeMetricsStats viewStats) {
            return valueFunction.apply(viewStats);
        }
    }

    /**
     * Builds one data row, with one element per enum constant in declaration order, and the
     * element types are whatever the getters return. The list holds no timestamp, so element 0
     * lines up with header column 1 (Invalid Views Count), not with Timestamp.
     */
    public static List<Object> getStatsAsList(MiningScopeMetricsStats viewStats) {
        List<Object> dataList = new ArrayList<>();
        for (MiningScopeMetricsColumn column : MiningScopeMetricsColumn.values()) {
            dataList.add(column.getDataForColumn(viewStats));
        }

        return dataList;
    }

    /**
     * Hands the header names and the numeric timestamp format to CsvLayout when it is constructed.
     */
    public static class Layout extends CsvLayout {
        public Layout() {
            super(generateColumnNames(), CsvHeaderLayout.TimestampFormat.NUMERIC_TIMESTAMP);
        }

        /**
         * Timestamp must stay first so that the enum labels start at the second column, matching
         * the order of the values in the data row.
         */
        private static List<java.lang.String> generateColumnNames() {
            List<String> columns = Lists.newArrayList();
            columns.add("Timestamp");
            for (MiningScopeMetricsColumn column : MiningScopeMetricsColumn.values()) {
                columns.add(column.getColumnName());
            }
            return columns;
        }
    }
}
