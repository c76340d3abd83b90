/*
 * Turns one GovernanceMetricsStats snapshot into a CSV row for the governance metrics log. Each
 * enum constant pairs a header label with a getter on the stats object. Both getStatsAsList and
 * Layout walk GovernanceMetricsColumn.values() in declaration order, so the value list and the
 * header columns after "Timestamp" stay aligned. Adding or reordering a constant changes the
 * header and every row together.
 */
package com.torneno.processHq.governance.monitoring;

import com.torneno.common.logging.CsvHeaderLayout;
import com.torneno.common.logging.CsvLayout;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class GovernanceMetrics {

    private GovernanceMetrics() {
        // DO NOT instantiate
    }

    /**
     * Declaration order is the column order for both the header and the data. Moving a constant
     * shifts the position of every later column in both.
     */
    public static enum GovernanceMetricsColumn {
        UNIQUE_PROD_DATA_STEWARDS_COUNT("Unique Data Stewards Assigned Through Governance Count",
            GovernanceMetricsStats::getTotalUniqueProdDataStewards),
        /**
         * The value is read from getTotalProdDataStewards, the stats object's stored total; no
         * division happens here.
         */
        AVG_PROD_DATA_STEWARDS_PER_RECORD_TYPE("Data Stewards Assigned Through Governance Count",
            GovernanceMetricsStats::getTotalProdDataStewards),
        MAX_PROD_DATA_STEWARDS_PER_RECORD_TYPE("Maximum Number Of Data Governance Data Stewards",
            GovernanceMetricsStats::getMaxProdDataStewardsPerRecordType),
        DATA_GOVERNORS_COUNT("Data Governors Count", GovernanceMetricsStats::getTotalDataGovernors),
        RECORD_TYPES_WITH_PROD_DATA_STEWARD_COUNT("Record Types With At Least One Governance Data Steward Count",
            GovernanceMetricsStats::getNumberOfRecordTypesWithAtLeastOneProdDataSteward),
        AVG_DEPENDENT_MINING_PROCESSES_PER_RECORD_TYPE("Average Number Of Dependent Processes Per Record Type",
            GovernanceMetricsStats::getAvgDependentProcessesPerRecordType),
        MAX_DEPENDENT_MINING_PROCESSES_PER_RECORD_TYPE("Maximum Number Of Dependent Processes Per Record Type",
            GovernanceMetricsStats::getMaxDependentProcessesPerRecordType),
        RECORD_TYPES_USED_IN_MINING_PROCESS_COUNT("Record Types Used In At Least One Mining Process Count",
            GovernanceMetricsStats::getNumberOfRecordTypesUsedInAtLeastOneMiningProcess),
        PROCESS_HQ_USERS_COUNT("Process HQ Users Count", GovernanceMetricsStats::getTotalProcessHqUsers);

        private final String label;
        private final transient Function<GovernanceMetricsStats, Object> valueFunction;

        private GovernanceMetricsColumn(String label, Function<GovernanceMetricsStats, Object> valueFunction) {
            this.label = label;
            this.valueFunction = valueFunction;
        }

        public String getColumnName() {
            return label;
        }

        /**
         * Applies the stored getter, so int figures come back boxed as Integer and the average
         * comes back as Double.
         */
        Object getDataForColumn(GovernanceMetricsStats governanceStats) {
            return valueFunction.apply(governanceStats);
        }
    }

    /**
     * Returns a new list with one entry per constant, nine values for the nine columns, in the
     * same order as the header after Timestamp. A null argument throws NullPointerException at the
     * first getter.
     */
    public static List<Object> getStatsAsList(GovernanceMetricsStats governanceStats) {
        List<Object> dataList = new ArrayList<>();
        for (GovernanceMetricsColumn column : GovernanceMetricsColumn.values()) {
            dataList.add(column.getDataForColumn(governanceStats));
        }
        return dataList;
    }

    public static class Layout extends CsvLayout {
        public Layout() {
            super(generateColumnNames(), CsvHeaderLayout.TimestampFormat.NUMERIC_TIMESTAMP);
        }

        /**
         * Builds the header with "Timestamp" first and then each column label, which gives ten
         * names for the nine constants.
         */
        private static List<String> generateColumnNames() {
            List<String> columns = Lists.newArrayList();
            columns.add("Timestamp");
            for (GovernanceMetricsColumn column : GovernanceMetricsColumn.values()) {
                columns.add(column.getColumnName());
            }

            return columns;
        }
    }
}
