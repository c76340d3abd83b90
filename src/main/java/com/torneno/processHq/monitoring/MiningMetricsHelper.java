/*
 * Static helpers for metrics: min, max and average reads that return 0 when a summary recorded
 * nothing, rounding of doubles to two decimals, and counting list values inside a range. The
 * summary readers exist because empty JDK summaries report sentinel extremes rather than 0.
 */
package com.torneno.processHq.monitoring;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.Locale;
import java.util.LongSummaryStatistics;
import java.util.function.Predicate;

public final class MiningMetricsHelper {
    private MiningMetricsHelper() {}

    /**
     * An empty LongSummaryStatistics reports Long.MIN_VALUE as max, so the count check maps that
     * case to 0.
     */
    public static long getMax(LongSummaryStatistics stats) {
        return stats.getCount() == 0 ? 0 : stats.getMax();
    }

    public static long getMin(LongSummaryStatistics stats) {
        return stats.getCount() == 0 ? 0 : stats.getMin();
    }

    /**
     * Empty DoubleSummaryStatistics report negative infinity as max and positive infinity as min;
     * both become 0 here.
     */
    public static double getMax(DoubleSummaryStatistics stats) {
        return stats.getCount() == 0 ? 0 : stats.getMax();
    }

    public static double getMin(DoubleSummaryStatistics stats) {
        return stats.getCount() == 0 ? 0 : stats.getMin();
    }

    /**
     * Non-empty averages are rounded to two decimals through formatDouble.
     */
    public static double getAverage(LongSummaryStatistics stats) {
        return stats.getCount() == 0 ? 0 : formatDouble(stats.getAverage());
    }

    public static double getAverage(DoubleSummaryStatistics stats) {
        return stats.getCount() == 0 ? 0 : formatDouble(stats.getAverage());
    }

    /**
     * Example: 3.14159 times 100 rounds to 314, giving 3.14, formatted as "3.14" and parsed back.
     * Locale.ROOT keeps '.' as the decimal separator so parseDouble accepts the formatted text.
     */
    public static double formatDouble(double doubleToFormat) {
        DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return Double.parseDouble(decimalFormat.format(Math.round(doubleToFormat * 100.0) / 100.0));
    }

    public static long getCountInRange(List<Long> data, long lowerBound, long upperBound) {
        return getCountInRange(data, lowerBound, upperBound, true, true);
    }

    /**
     * Example: data [1, 5, 10] with bounds 1 and 10, lower exclusive and upper inclusive, counts 5
     * and 10, giving 2.
     */
    public static long getCountInRange(List<Long> data, long lowerBound, long upperBound, boolean lowerIsInclusive, boolean upperIsInclusive) {
        Predicate<Long> lowerBoundCheck = lowerIsInclusive ? x -> x >= lowerBound : x -> x > lowerBound;
        Predicate<Long> upperBoundCheck = upperIsInclusive ? x -> x <= upperBound : x -> x < upperBound;
        return data.stream().filter(lowerBoundCheck).filter(upperBoundCheck).count();
    }
}
