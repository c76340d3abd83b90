/*
 * Defines the columns of the insight metrics CSV and turns a MiningInsightStats into the matching
 * row of values. The enum's declaration order sets the first block of both the header and the row.
 * After that block come four lists from the orphaned-insight, saved-insight, findings and
 * potential-improvement stats classes, appended in the same order on both sides. Layout builds the
 * header with an extra leading Timestamp column, for which getStatsAsList supplies no value.
 */
package com.torneno.processHq.monitoring.insight;

import com.torneno.common.logging.CsvHeaderLayout;
import com.torneno.common.logging.CsvLayout;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class MiningInsightMetrics {

    /**
     * Each constant pairs a header label with the getter that reads its value. Both loops walk
     * values(), so reordering, adding or removing a constant changes the header and the row
     * together.
     */
    public enum MiningInsightColumn {
        // Insight stats
        TOTAL_INVESTIGATIONS_COUNT("Total Number of Investigations",            MiningInsightStats::getNumInvestigationsTotal),
        AVG_POTENTIAL_SAVINGS(     "Average Potential Savings",                 MiningInsightStats::getAveragePotentialSavings),
        MIN_POTENTIAL_SAVINGS(     "Minimum Potential Savings",                 MiningInsightStats::getMinimumPotentialSavings),
        MAX_POTENTIAL_SAVINGS(     "Maximum Potential Savings",                 MiningInsightStats::getMaximumPotentialSavings),
        TOTAL_INSIGHT_COUNT(       "Total Number of Insights",                  MiningInsightStats::getNumberOfInsights),
        SAVED_FINDINGS_COUNT(      "Total Number of Findings",                  MiningInsightStats::getSavedFindingsCount),
        AVERAGE_IMPACT_DAYS_FOR_CYCLE_TIME_INSIGHT("Average Impact for All Findings",     MiningInsightStats::getAverageImpactDaysForCycleTimeInsight),
        MINIMUM_IMPACT_DAYS_FOR_CYCLE_TIME_INSIGHT("Minimum Impact for All Findings",     MiningInsightStats::getMinimumImpactDaysForCycleTimeInsight),
        MAXIMUM_IMPACT_DAYS_FOR_CYCLE_TIME_INSIGHT("Maximum Impact for All Findings",     MiningInsightStats::getMaximumImpactDaysForCycleTimeInsight),
        AVERAGE_NUMBER_OF_FACTORS_IN_INSIGHT(      "Average Number of Findings in Insight", MiningInsightStats::getAverageNumberOfFactorsInInsight),
        MINIMUM_NUMBER_OF_FACTORS_IN_INSIGHT(      "Minimum Number of Findings in Insight", MiningInsightStats::getMinimumNumberOfFactorsInInsight),
        MAXIMUM_NUMBER_OF_FACTORS_IN_INSIGHT(      "Maximum Number of Findings in Insight", MiningInsightStats::getMaximumNumberOfFactorsInInsight),

        // Comments
        AVERAGE_NUMBER_OF_COMMENTS_ON_INSIGHT(   "Average Number of Comments on Insight", MiningInsightStats::getAverageNumberOfCommentsOnInsight),
        MINIMUM_NUMBER_OF_COMMENTS_ON_INSIGHT(   "Minimum Number of Comments on Insight", MiningInsightStats::getMinimumNumberOfCommentsOnInsight),
        MAXIMUM_NUMBER_OF_COMMENTS_ON_INSIGHT(   "Maximum Number of Comments on Insight", MiningInsightStats::getMaximumNumberOfCommentsOnInsight),
        INSIGHTS_WITH_1_TO_5_COMMENTS(           "Number of Insights with 1 to 5 Comments",   MiningInsightStats::getNumberOfInsightsWith1to5Comments),
        INSIGHTS_WITH_6_TO_10_COMMENTS(          "Number of Insights with 6 to 10 Comments",  MiningInsightStats::getNumberOfInsightsWith6to10Comments),
        INSIGHTS_WITH_11_TO_15_COMMENTS(         "Number of Insights with 11 to 15 Comments", MiningInsightStats::getNumberOfInsightsWith11to15Comments),
        INSIGHTS_WITH_16_TO_20_COMMENTS(         "Number of Insights with 16 to 20 Comments", MiningInsightStats::getNumberOfInsightsWith16to20Comments),
        INSIGHTS_WITH_OVER_20_COMMENTS(          "Number of Insights with over 20 Comments",  MiningInsightStats::getNumberOfInsightsWithOver20Comments);

        private final String label;
        /**
         * Java serializes enum constants by name only, so this field never travels with them.
         */
        private final transient Function<MiningInsightStats, Object> dataRetriever;

        MiningInsightColumn(final String label, final Function<MiningInsightStats, Object> dataRetriever) {
            this.label = label;
            this.dataRetriever = dataRetriever;
        }

        public String getColumnName() {
            return this.label;
        }

        /**
         * Package-private, so only code in this package reads column values.
         */
        Object getDataForColumn(final MiningInsightStats stats) {
            return dataRetriever.apply(stats);
        }
    }

    /**
     * Returns the 20 enum values followed by the four appended lists; the findings list among them
     * has eight entries, four per KPI type.
     */
    public static List<Object> getStatsAsList(final MiningInsightStats stats) {
        final List<Object> dataList = new ArrayList<>();

        for (MiningInsightColumn column : MiningInsightColumn.values()) {
            dataList.add(column.getDataForColumn(stats));
        }

        // This order must match the getColumnNames calls in Layout.generateColumnNames, or values
        // shift under the wrong headers.
        dataList.addAll(stats.getMiningInsightOrphanedInsightsMetricsData());
        dataList.addAll(stats.getMiningInsightSavedInsightsMetricsData());
        dataList.addAll(stats.getMiningInsightFindingsMetricsData());

        dataList.addAll(stats.getMiningInsightPotentialImprovementsMetricsData());

        return dataList;
    }

    public static class Layout extends CsvLayout {
        public Layout() {
            // The header list and the numeric timestamp format are fixed when the layout is built
            // and passed to CsvLayout.
            super(generateColumnNames(), CsvHeaderLayout.TimestampFormat.NUMERIC_TIMESTAMP);
        }

        public static List<String> generateColumnNames() {
            final List<String> columns = Lists.newArrayList();

            // Timestamp stays first, so the header has exactly one more entry than getStatsAsList
            // returns.
            columns.add("Timestamp");

            for (MiningInsightColumn column : MiningInsightColumn.values()) {
                columns.add(column.getColumnName());
            }

            columns.addAll(MiningInsightOrphanedInsightsMetricsStats.getColumnNames());
            columns.addAll(MiningInsightSavedInsightsMetricsStats.getColumnNames());
            columns.addAll(MiningInsightFindingsMetricsStats.getColumnNames());
            columns.addAll(MiningInsightPotentialImprovementsMetricsStats.getColumnNames());

            return columns;
        }
    }

    /**
     * The class has only static members and is never instantiated.
     */
    private MiningInsightMetrics() { }
}
