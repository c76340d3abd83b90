/*
 * Holds a fixed snapshot of KPI usage figures: per-type KPI counts, averages with their minimums
 * and maximums for KPIs, pinned KPIs and case attribute filters, alerting counts, and one list of
 * untyped entries. A caller gets a builder from getBuilder(), chains setters in any order, then
 * calls build(), whose constructor copies each builder field into a final field of a new instance.
 * After that the snapshot offers only getters, plus equals, hashCode and toString computed over
 * every field. The one piece of state a builder and the instances it builds can share is the list
 * reference passed to setMiningInsightsPerKpiMetricsData.
 */
package com.torneno.processHq.monitoring.kpi;

import java.util.List;
import java.util.Objects;

/**
 * Holds one snapshot of KPI usage statistics. Every field is final and set once from a
 * MiningKpiStatsBuilder. Nothing here ties the fields to each other. Rules such as minimum ≤
 * average ≤ maximum, or a total equal to the sum of the per-type counts, hold only if the caller
 * supplies the values that way.
 */
public final class MiningKpiStats {

    /**
     * Counts are longs and averages are doubles. This lets an average keep a fraction, e.g. 7 KPIs
     * over 2 processes gives 3.5.
     */
    private final long totalNumberOfKpis;
    /**
     * SLA KPI count, filled only by setNumberOfSlaKpis. When that setter is skipped it stays 0,
     * which cannot be told apart from a real count of zero.
     */
    private final long numberOfSlaKpis;
    /**
     * Duration KPI count. A caller who wants the total to match the breakdown must add this in,
     * e.g. 3 SLA + 4 duration + 2 aggregation + 1 count = 10 for setTotalNumberOfKpis.
     */
    private final long numberOfDurationKpis;
    /**
     * Aggregation KPI count. Being integral, it is compared with == in equals, so no tolerance is
     * involved.
     */
    private final long numberOfAggregationKpis;
    /**
     * Count-type KPI count. It is set apart from the count-type alert fields further down, which
     * take their own values from their own setters.
     */
    private final long numberOfCountKpis;
    /**
     * Each average, minimum and maximum group below is set independently. No field is computed
     * from another inside this class.
     */
    private final double averageNumberOfKpis;
    /**
     * A long beside a double average. For processes holding 2, 3 and 5 KPIs a caller would set
     * minimum 2, maximum 5 and average 3.333…, and only the double can hold that average.
     */
    private final long minimumNumberOfKpis;
    /**
     * Highest per-process KPI count. toString prints it right after the minimum, so the two read
     * as a range in logs.
     */
    private final long maximumNumberOfKpis;
    /**
     * SLA KPIs per process, read back through getAverageNumOfSlaKpisPerProcess. For example, 3 SLA
     * KPIs over 2 processes gives 1.5 if the caller computes it that way.
     */
    private final double averageNumOfSlaKpisPerProcess;
    /**
     * Like every double here, it is compared with Double.compare, which is exact. An average
     * computed as 0.1 + 0.2 (0.30000000000000004) is therefore not equal to one set as 0.3.
     */
    private final double averageNumOfDurationKpisPerProcess;
    /**
     * toString and equals refer to this value under its PerProcess name, not under the builder's
     * setter name.
     */
    private final double averageNumOfAggregationKpisPerProcess;
    /**
     * Filled by setAverageNumberOfCountKpis, whose setter sits apart from the other three in the
     * builder.
     */
    private final double averageNumOfCountKpisPerProcess;
    /**
     * Pinned KPIs per view. Views with 1, 2 and 6 pinned KPIs would give average 3.0, minimum 1
     * and maximum 6, with the caller doing the arithmetic.
     */
    private final double averageNumberOfPinnedKpisPerView;
    /**
     * Smallest pinned count over the views. 0 is both the default and a legitimate value.
     */
    private final long minimumNumberOfPinnedKpisPerView;
    /**
     * Largest pinned count over the views. It is set independently of the average and the minimum.
     */
    private final long maximumNumberOfPinnedKpisPerView;
    /**
     * The element type is Object, so equality and printing of this field depend on whatever
     * element classes the caller puts into the list.
     */
    private final List<Object> miningInsightsPerKpiMetricsData;
    /**
     * The overall case attribute filter group. The ForDuration, ForCount and ForStatistic groups
     * below repeat the same average, minimum and maximum shape under their own setters.
     */
    private final double averageNumberOfCaseAttributeFilters;
    /**
     * Minimum of the overall filter group, a long like every minimum in this class.
     */
    private final long minimumNumberOfCaseAttributeFilters;
    /**
     * Maximum of the overall filter group, a long like every maximum in this class.
     */
    private final long maximumNumberOfCaseAttributeFilters;
    /**
     * Filter figures named for duration KPIs. Each of its three values has its own setter, so
     * setting the average does not touch the minimum or maximum.
     */
    private final double averageNumberOfCaseAttributeFiltersForDuration;
    private final long minimumNumberOfCaseAttributeFiltersForDuration;
    private final long maximumNumberOfCaseAttributeFiltersForDuration;
    /**
     * Filter figures named for count KPIs, a separate trio from the count-type KPI total above.
     */
    private final double averageNumberOfCaseAttributeFiltersForCount;
    private final long minimumNumberOfCaseAttributeFiltersForCount;
    private final long maximumNumberOfCaseAttributeFiltersForCount;
    /**
     * Filter figures named for statistic KPIs. No other field in this class uses that name, so
     * nothing here links it to the aggregation count.
     */
    private final double averageNumberOfCaseAttributeFiltersForStatistic;
    private final long minimumNumberOfCaseAttributeFiltersForStatistic;
    private final long maximumNumberOfCaseAttributeFiltersForStatistic;
    /**
     * By its name this counts filter values rather than filters. It is set apart from the filter
     * trios, so a caller fills it separately.
     */
    private final double averageNumberOfCaseAttributeFilterValues;
    private final long minimumNumberOfCaseAttributeFilterValues;
    private final long maximumNumberOfCaseAttributeFilterValues;
    /**
     * The only alert figure not split by KPI type. It is a plain count with default 0.
     */
    private final long numberOfKpisWithAlertsNotEnabled;
    /**
     * SLA has an active-alert count but, unlike duration and count KPIs, no
     * thresholds-without-alerting counterpart.
     */
    private final long numberOfSlaKpisWithActiveAlerts;
    /**
     * Duration KPIs with active alerts, paired with the thresholds-without-alerting figure on the
     * next field.
     */
    private final long numberOfDurationKpisWithActiveAlerts;
    /**
     * Duration KPIs that have thresholds but no alerting. It is independent of the active-alert
     * count above.
     */
    private final long numberOfDurationKpisWithThresholdsAndNoAlerting;
    /**
     * The only alert count measured in processes rather than KPIs.
     */
    private final long numberOfProcessesWithActiveKpiAlerts;
    /**
     * The only double in the alert group, so it can hold values such as 2.5 subscribers.
     */
    private final double averageNumberOfSubscribersForActiveKpiAlerts;
    /**
     * Count-type KPIs with active alerts. It is printed and compared after the subscriber average,
     * in declaration order.
     */
    private final long numberOfCountKpisWithActiveAlerts;
    /**
     * Last field in declaration order. toString, equals and hashCode all end with it, and a field
     * added after it must be appended to all three.
     */
    private final long numberOfCountKpisWithThresholdsAndNoAlerting;

    /**
     * Package-private, so code outside the package gets instances only through getBuilder(). Each
     * scalar value is copied at this moment. Later setter calls on the same builder leave this
     * object unchanged, except for changes made inside the shared list.
     */
    MiningKpiStats(final MiningKpiStatsBuilder miningKpiStatsBuilder){
        // Reads the builder's private fields directly, which Java allows because the builder is
        // nested in this class. The builder exposes no getters, so this constructor is the only
        // reader.
        this.totalNumberOfKpis=miningKpiStatsBuilder.totalNumberOfKpis;
        this.numberOfSlaKpis=miningKpiStatsBuilder.numberOfSlaKpis;
        this.numberOfDurationKpis=miningKpiStatsBuilder.numberOfDurationKpis;
        this.numberOfAggregationKpis=miningKpiStatsBuilder.numberOfAggregationKpis;
        this.numberOfCountKpis=miningKpiStatsBuilder.numberOfCountKpis;
        // Doubles are copied bit for bit with no rounding, so NaN or -0.0 set on the builder
        // survive into the snapshot.
        this.averageNumberOfKpis=miningKpiStatsBuilder.averageNumberOfKpis;
        this.minimumNumberOfKpis=miningKpiStatsBuilder.minimumNumberOfKpis;
        this.maximumNumberOfKpis=miningKpiStatsBuilder.maximumNumberOfKpis;
        // The builder names the four per-process averages without the PerProcess suffix.
        // setAverageNumberOfSlaKpis, setAverageNumberOfDurationKpis,
        // setAverageNumberOfAggregationKpis and setAverageNumberOfCountKpis feed these four
        // fields. Renaming either side must keep this pairing intact.
        this.averageNumOfSlaKpisPerProcess=miningKpiStatsBuilder.averageNumberOfSlaKpis;
        this.averageNumOfDurationKpisPerProcess=miningKpiStatsBuilder.averageNumberOfDurationKpis;
        this.averageNumOfAggregationKpisPerProcess=miningKpiStatsBuilder.averageNumberOfAggregationKpis;
        this.averageNumOfCountKpisPerProcess=miningKpiStatsBuilder.averageNumberOfCountKpis;
        // The pinned-per-view fields keep the same names on both sides, unlike the four
        // per-process averages just above.
        this.averageNumberOfPinnedKpisPerView=miningKpiStatsBuilder.averageNumberOfPinnedKpisPerView;
        this.minimumNumberOfPinnedKpisPerView=miningKpiStatsBuilder.minimumNumberOfPinnedKpisPerView;
        this.maximumNumberOfPinnedKpisPerView=miningKpiStatsBuilder.maximumNumberOfPinnedKpisPerView;
        // Stores the same list reference the builder received, without copying it. The field is
        // null when the setter was never called. Changes made later inside that list show up in
        // this object's equals, hashCode and toString.
        this.miningInsightsPerKpiMetricsData=miningKpiStatsBuilder.miningInsightsPerKpiMetricsData;
        // The filter groups are copied in the same order as declared, which keeps this block easy
        // to check against the field list.
        this.averageNumberOfCaseAttributeFilters=miningKpiStatsBuilder.averageNumberOfCaseAttributeFilters;
        this.minimumNumberOfCaseAttributeFilters=miningKpiStatsBuilder.minimumNumberOfCaseAttributeFilters;
        this.maximumNumberOfCaseAttributeFilters=miningKpiStatsBuilder.maximumNumberOfCaseAttributeFilters;
        this.averageNumberOfCaseAttributeFiltersForDuration=miningKpiStatsBuilder.averageNumberOfCaseAttributeFiltersForDuration;
        this.minimumNumberOfCaseAttributeFiltersForDuration=miningKpiStatsBuilder.minimumNumberOfCaseAttributeFiltersForDuration;
        this.maximumNumberOfCaseAttributeFiltersForDuration=miningKpiStatsBuilder.maximumNumberOfCaseAttributeFiltersForDuration;
        this.averageNumberOfCaseAttributeFiltersForCount=miningKpiStatsBuilder.averageNumberOfCaseAttributeFiltersForCount;
        this.minimumNumberOfCaseAttributeFiltersForCount=miningKpiStatsBuilder.minimumNumberOfCaseAttributeFiltersForCount;
        this.maximumNumberOfCaseAttributeFiltersForCount=miningKpiStatsBuilder.maximumNumberOfCaseAttributeFiltersForCount;
        this.averageNumberOfCaseAttributeFiltersForStatistic=miningKpiStatsBuilder.averageNumberOfCaseAttributeFiltersForStatistic;
        this.minimumNumberOfCaseAttributeFiltersForStatistic=miningKpiStatsBuilder.minimumNumberOfCaseAttributeFiltersForStatistic;
        this.maximumNumberOfCaseAttributeFiltersForStatistic=miningKpiStatsBuilder.maximumNumberOfCaseAttributeFiltersForStatistic;
        this.averageNumberOfCaseAttributeFilterValues=miningKpiStatsBuilder.averageNumberOfCaseAttributeFilterValues;
        this.minimumNumberOfCaseAttributeFilterValues=miningKpiStatsBuilder.minimumNumberOfCaseAttributeFilterValues;
        this.maximumNumberOfCaseAttributeFilterValues=miningKpiStatsBuilder.maximumNumberOfCaseAttributeFilterValues;
        // The alert counts are copied last. A count set on the builder after build() does not
        // reach this instance.
        this.numberOfKpisWithAlertsNotEnabled=miningKpiStatsBuilder.numberOfKpisWithAlertsNotEnabled;
        this.numberOfSlaKpisWithActiveAlerts=miningKpiStatsBuilder.numberOfSlaKpisWithActiveAlerts;
        this.numberOfDurationKpisWithActiveAlerts=miningKpiStatsBuilder.numberOfDurationKpisWithActiveAlerts;
        this.numberOfDurationKpisWithThresholdsAndNoAlerting=miningKpiStatsBuilder.numberOfDurationKpisWithThresholdsAndNoAlerting;
        this.numberOfProcessesWithActiveKpiAlerts=miningKpiStatsBuilder.numberOfProcessesWithActiveKpiAlerts;
        this.averageNumberOfSubscribersForActiveKpiAlerts=miningKpiStatsBuilder.averageNumberOfSubscribersForActiveKpiAlerts;
        this.numberOfCountKpisWithActiveAlerts=miningKpiStatsBuilder.numberOfCountKpisWithActiveAlerts;
        this.numberOfCountKpisWithThresholdsAndNoAlerting=miningKpiStatsBuilder.numberOfCountKpisWithThresholdsAndNoAlerting;
    }

    /**
     * The output is one line of name=value pairs. Longs print as plain digits and doubles through
     * Double.toString, e.g. 3.5, 0.0, NaN or 1.0E10.
     */
    @Override
    public String toString() {
        // Prints every field in declaration order. The list appears through its own toString, or
        // as null when it was never set.
        return "MiningKpiStats{" +
            "totalNumberOfKpis=" + totalNumberOfKpis +
            ", numberOfSlaKpis=" + numberOfSlaKpis +
            ", numberOfDurationKpis=" + numberOfDurationKpis +
            ", numberOfAggregationKpis=" + numberOfAggregationKpis +
            ", numberOfCountKpis=" + numberOfCountKpis +
            ", averageNumberOfKpis=" + averageNumberOfKpis +
            ", minimumNumberOfKpis=" + minimumNumberOfKpis +
            ", maximumNumberOfKpis=" + maximumNumberOfKpis +
            ", averageNumOfSlaKpisPerProcess=" + averageNumOfSlaKpisPerProcess +
            ", averageNumOfDurationKpisPerProcess=" + averageNumOfDurationKpisPerProcess +
            ", averageNumOfAggregationKpisPerProcess=" + averageNumOfAggregationKpisPerProcess +
            ", averageNumOfCountKpisPerProcess=" + averageNumOfCountKpisPerProcess +
            ", averageNumberOfPinnedKpisPerView=" + averageNumberOfPinnedKpisPerView +
            ", minimumNumberOfPinnedKpisPerView=" + minimumNumberOfPinnedKpisPerView +
            ", maximumNumberOfPinnedKpisPerView=" + maximumNumberOfPinnedKpisPerView +
            ", miningInsightsPerKpiMetricsData=" + miningInsightsPerKpiMetricsData +
            ", averageNumberOfCaseAttributeFilters=" + averageNumberOfCaseAttributeFilters +
            ", minimumNumberOfCaseAttributeFilters=" + minimumNumberOfCaseAttributeFilters +
            ", maximumNumberOfCaseAttributeFilters=" + maximumNumberOfCaseAttributeFilters +
            ", averageNumberOfCaseAttributeFiltersForDuration=" + averageNumberOfCaseAttributeFiltersForDuration +
            ", minimumNumberOfCaseAttributeFiltersForDuration=" + minimumNumberOfCaseAttributeFiltersForDuration +
            ", maximumNumberOfCaseAttributeFiltersForDuration=" + maximumNumberOfCaseAttributeFiltersForDuration +
            ", averageNumberOfCaseAttributeFiltersForCount=" + averageNumberOfCaseAttributeFiltersForCount +
            ", minimumNumberOfCaseAttributeFiltersForCount=" + minimumNumberOfCaseAttributeFiltersForCount +
            ", maximumNumberOfCaseAttributeFiltersForCount=" + maximumNumberOfCaseAttributeFiltersForCount +
            ", averageNumberOfCaseAttributeFiltersForStatistic=" + averageNumberOfCaseAttributeFiltersForStatistic +
            ", minimumNumberOfCaseAttributeFiltersForStatistic=" + minimumNumberOfCaseAttributeFiltersForStatistic +
            ", maximumNumberOfCaseAttributeFiltersForStatistic=" + maximumNumberOfCaseAttributeFiltersForStatistic +
            ", averageNumberOfCaseAttributeFilterValues=" + averageNumberOfCaseAttributeFilterValues +
            ", minimumNumberOfCaseAttributeFilterValues=" + minimumNumberOfCaseAttributeFilterValues +
            ", maximumNumberOfCaseAttributeFilterValues=" + maximumNumberOfCaseAttributeFilterValues +
            ", numberOfKpisWithAlertsNotEnabled=" + numberOfKpisWithAlertsNotEnabled +
            ", numberOfSlaKpisWithActiveAlerts=" + numberOfSlaKpisWithActiveAlerts +
            ", numberOfDurationKpisWithActiveAlerts=" + numberOfDurationKpisWithActiveAlerts +
            ", numberOfDurationKpisWithThresholdsAndNoAlerting=" + numberOfDurationKpisWithThresholdsAndNoAlerting +
            ", numberOfProcessesWithActiveKpiAlerts=" + numberOfProcessesWithActiveKpiAlerts +
            ", averageNumberOfSubscribersForActiveKpiAlerts=" + averageNumberOfSubscribersForActiveKpiAlerts +
            ", numberOfCountKpisWithActiveAlerts=" + numberOfCountKpisWithActiveAlerts +
            ", numberOfCountKpisWithThresholdsAndNoAlerting=" + numberOfCountKpisWithThresholdsAndNoAlerting +
            '}';
    }

    /**
     * Equality is by value over all fields, so two snapshots built separately with the same
     * numbers and an equal list compare equal.
     */
    @Override
    public boolean equals(final Object o) {
        // The same reference is always equal, so the field-by-field comparison is skipped.
        if (this == o) {
            // Also covers an instance compared with itself while its shared list holds itself,
            // which would otherwise recurse through the list's equals.
            return true;
        }
        // Rejects null and any other runtime class. Because MiningKpiStats is final, this gives
        // the same result as an instanceof test.
        if (o == null || getClass() != o.getClass()) {
            // The equals contract requires x.equals(null) to be false for any x, and this branch
            // provides it.
            return false;
        }
        // The cast cannot fail here, since the class check above has already passed.
        final MiningKpiStats that = (MiningKpiStats) o;
        // Double fields compared through Double.compare treat NaN as equal to NaN and tell 0.0
        // apart from -0.0. This agrees with the boxed Double hashing in hashCode. A field added to
        // the class must be added both here and in hashCode, or equal objects can produce
        // different hashes.
        return totalNumberOfKpis == that.totalNumberOfKpis &&
            numberOfSlaKpis == that.numberOfSlaKpis &&
            numberOfDurationKpis == that.numberOfDurationKpis &&
            numberOfAggregationKpis == that.numberOfAggregationKpis &&
            numberOfCountKpis == that.numberOfCountKpis &&
            Double.compare(averageNumberOfKpis, that.averageNumberOfKpis) == 0 &&
            minimumNumberOfKpis == that.minimumNumberOfKpis &&
            maximumNumberOfKpis == that.maximumNumberOfKpis &&
            Double.compare(averageNumOfSlaKpisPerProcess, that.averageNumOfSlaKpisPerProcess) == 0 &&
            Double.compare(averageNumOfDurationKpisPerProcess, that.averageNumOfDurationKpisPerProcess) == 0 &&
            Double.compare(averageNumOfAggregationKpisPerProcess, that.averageNumOfAggregationKpisPerProcess) == 0 &&
            Double.compare(averageNumOfCountKpisPerProcess, that.averageNumOfCountKpisPerProcess) == 0 &&
            Double.compare(averageNumberOfPinnedKpisPerView, that.averageNumberOfPinnedKpisPerView) == 0 &&
            minimumNumberOfPinnedKpisPerView == that.minimumNumberOfPinnedKpisPerView &&
            maximumNumberOfPinnedKpisPerView == that.maximumNumberOfPinnedKpisPerView &&
            Objects.equals(miningInsightsPerKpiMetricsData, that.miningInsightsPerKpiMetricsData) &&
            Double.compare(averageNumberOfCaseAttributeFilters, that.averageNumberOfCaseAttributeFilters) == 0 &&
            minimumNumberOfCaseAttributeFilters == that.minimumNumberOfCaseAttributeFilters &&
            maximumNumberOfCaseAttributeFilters == that.maximumNumberOfCaseAttributeFilters &&
            Double.compare(averageNumberOfCaseAttributeFiltersForDuration, that.averageNumberOfCaseAttributeFiltersForDuration) == 0 &&
            minimumNumberOfCaseAttributeFiltersForDuration == that.minimumNumberOfCaseAttributeFiltersForDuration &&
            maximumNumberOfCaseAttributeFiltersForDuration == that.maximumNumberOfCaseAttributeFiltersForDuration &&
            Double.compare(averageNumberOfCaseAttributeFiltersForCount, that.averageNumberOfCaseAttributeFiltersForCount) == 0 &&
            minimumNumberOfCaseAttributeFiltersForCount == that.minimumNumberOfCaseAttributeFiltersForCount &&
            maximumNumberOfCaseAttributeFiltersForCount == that.maximumNumberOfCaseAttributeFiltersForCount &&
            Double.compare(averageNumberOfCaseAttributeFiltersForStatistic, that.averageNumberOfCaseAttributeFiltersForStatistic) == 0 &&
            minimumNumberOfCaseAttributeFiltersForStatistic == that.minimumNumberOfCaseAttributeFiltersForStatistic &&
            maximumNumberOfCaseAttributeFiltersForStatistic == that.maximumNumberOfCaseAttributeFiltersForStatistic &&
            Double.compare(averageNumberOfCaseAttributeFilterValues, that.averageNumberOfCaseAttributeFilterValues) == 0 &&
            minimumNumberOfCaseAttributeFilterValues == that.minimumNumberOfCaseAttributeFilterValues &&
            maximumNumberOfCaseAttributeFilterValues == that.maximumNumberOfCaseAttributeFilterValues &&
            numberOfKpisWithAlertsNotEnabled == that.numberOfKpisWithAlertsNotEnabled &&
            numberOfSlaKpisWithActiveAlerts == that.numberOfSlaKpisWithActiveAlerts &&
            numberOfDurationKpisWithActiveAlerts == that.numberOfDurationKpisWithActiveAlerts &&
            numberOfDurationKpisWithThresholdsAndNoAlerting == that.numberOfDurationKpisWithThresholdsAndNoAlerting &&
            numberOfProcessesWithActiveKpiAlerts == that.numberOfProcessesWithActiveKpiAlerts &&
            Double.compare(averageNumberOfSubscribersForActiveKpiAlerts, that.averageNumberOfSubscribersForActiveKpiAlerts) == 0 &&
            numberOfCountKpisWithActiveAlerts == that.numberOfCountKpisWithActiveAlerts &&
            numberOfCountKpisWithThresholdsAndNoAlerting == that.numberOfCountKpisWithThresholdsAndNoAlerting;
    }

    /**
     * If an element inside the shared list changes while an instance is a key in a hash-based
     * collection, the hash changes with it, so the list should be left unchanged while an instance
     * is used that way.
     */
    @Override
    public int hashCode() {
        // Objects.hash boxes every primitive into a varargs array and hashes the list through its
        // own hashCode. A null list contributes 0. This list of fields must stay in step with the
        // comparisons in equals.
        return Objects.hash(
            totalNumberOfKpis,
            numberOfSlaKpis,
            numberOfDurationKpis,
            numberOfAggregationKpis,
            numberOfCountKpis,
            averageNumberOfKpis,
            minimumNumberOfKpis,
            maximumNumberOfKpis,
            averageNumOfSlaKpisPerProcess,
            averageNumOfDurationKpisPerProcess,
            averageNumOfAggregationKpisPerProcess,
            averageNumOfCountKpisPerProcess,
            averageNumberOfPinnedKpisPerView,
            minimumNumberOfPinnedKpisPerView,
            maximumNumberOfPinnedKpisPerView,
            miningInsightsPerKpiMetricsData,
            averageNumberOfCaseAttributeFilters,
            minimumNumberOfCaseAttributeFilters,
            maximumNumberOfCaseAttributeFilters,
            averageNumberOfCaseAttributeFiltersForDuration,
            minimumNumberOfCaseAttributeFiltersForDuration,
            maximumNumberOfCaseAttributeFiltersForDuration,
            averageNumberOfCaseAttributeFiltersForCount,
            minimumNumberOfCaseAttributeFiltersForCount,
            maximumNumberOfCaseAttributeFiltersForCount,
            averageNumberOfCaseAttributeFiltersForStatistic,
            minimumNumberOfCaseAttributeFiltersForStatistic,
            maximumNumberOfCaseAttributeFiltersForStatistic,
            averageNumberOfCaseAttributeFilterValues,
            minimumNumberOfCaseAttributeFilterValues,
            maximumNumberOfCaseAttributeFilterValues,
            numberOfKpisWithAlertsNotEnabled,
            numberOfSlaKpisWithActiveAlerts,
            numberOfDurationKpisWithActiveAlerts,
            numberOfDurationKpisWithThresholdsAndNoAlerting,
            numberOfProcessesWithActiveKpiAlerts,
            averageNumberOfSubscribersForActiveKpiAlerts,
            numberOfCountKpisWithActiveAlerts,
            numberOfCountKpisWithThresholdsAndNoAlerting
        );
    }

    /**
     * A read of a final field. After the instance is published it returns the same number on every
     * call and from every thread.
     */
    public long getTotalNumberOfKpis() {
        return totalNumberOfKpis;
    }

    /**
     * Returns whatever setNumberOfSlaKpis last stored before build(), or 0.
     */
    public long getNumberOfSlaKpis() {
        return numberOfSlaKpis;
    }

    /**
     * Returns the duration count exactly as set. No sum or check against the total is made.
     */
    public long getNumberOfDurationKpis() {
        return numberOfDurationKpis;
    }

    /**
     * Returns the aggregation count as set, or 0 when never set.
     */
    public long getNumberOfAggregationKpis() {
        return numberOfAggregationKpis;
    }

    /**
     * The count-type KPI total. It is unrelated to getNumberOfCountKpisWithActiveAlerts below.
     */
    public long getNumberOfCountKpis() {
        return numberOfCountKpis;
    }

    /**
     * May hold a fraction, NaN or infinity, since the builder accepts any double.
     */
    public double getAverageNumberOfKpis() {
        return averageNumberOfKpis;
    }

    /**
     * Lowest per-process KPI count as set. It may exceed the maximum if the caller passed it so.
     */
    public long getMinimumNumberOfKpis() {
        return minimumNumberOfKpis;
    }

    /**
     * Highest per-process KPI count as set, or 0.
     */
    public long getMaximumNumberOfKpis() {
        return maximumNumberOfKpis;
    }

    /**
     * Reads the value given to setAverageNumberOfSlaKpis, so 2.5 set there comes back here as 2.5.
     */
    public double getAverageNumOfSlaKpisPerProcess() {
        return averageNumOfSlaKpisPerProcess;
    }

    /**
     * Reads the value given to setAverageNumberOfDurationKpis.
     */
    public double getAverageNumOfDurationKpisPerProcess() {
        return averageNumOfDurationKpisPerProcess;
    }

    /**
     * Reads the value given to setAverageNumberOfAggregationKpis.
     */
    public double getAverageNumOfAggregationKpisPerProcess() {
        return averageNumOfAggregationKpisPerProcess;
    }

    /**
     * Reads the value given to setAverageNumberOfCountKpis.
     */
    public double getAverageNumOfCountKpisPerProcess() {
        return averageNumOfCountKpisPerProcess;
    }

    /**
     * Returns the pinned-per-view average as set, with default 0.0.
     */
    public double getAverageNumberOfPinnedKpisPerView() {
        return averageNumberOfPinnedKpisPerView;
    }

    /**
     * Returns the pinned minimum as set, with default 0.
     */
    public long getMinimumNumberOfPinnedKpisPerView() {
        return minimumNumberOfPinnedKpisPerView;
    }

    /**
     * Returns the pinned maximum as set, with default 0.
     */
    public long getMaximumNumberOfPinnedKpisPerView() {
        return maximumNumberOfPinnedKpisPerView;
    }

    /**
     * Returns the stored list itself, which is null when the builder never set it.
     */
    public List<Object> getMiningInsightsPerKpiMetricsData() {
        return miningInsightsPerKpiMetricsData;
    }

    /**
     * Overall case attribute filter average, with default 0.0.
     */
    public double getAverageNumberOfCaseAttributeFilters() {
        return averageNumberOfCaseAttributeFilters;
    }

    /**
     * Overall filter minimum, with default 0.
     */
    public long getMinimumNumberOfCaseAttributeFilters() {
        return minimumNumberOfCaseAttributeFilters;
    }

    /**
     * Overall filter maximum, with default 0.
     */
    public long getMaximumNumberOfCaseAttributeFilters() {
        return maximumNumberOfCaseAttributeFilters;
    }

    /**
     * Duration filter average as set, independent of the overall average.
     */
    public double getAverageNumberOfCaseAttributeFiltersForDuration() {
        return averageNumberOfCaseAttributeFiltersForDuration;
    }

    /**
     * Duration filter minimum, with default 0.
     */
    public long getMinimumNumberOfCaseAttributeFiltersForDuration() {
        return minimumNumberOfCaseAttributeFiltersForDuration;
    }

    /**
     * Duration filter maximum, with default 0.
     */
    public long getMaximumNumberOfCaseAttributeFiltersForDuration() {
        return maximumNumberOfCaseAttributeFiltersForDuration;
    }

    /**
     * Count filter average as set.
     */
    public double getAverageNumberOfCaseAttributeFiltersForCount() {
        return averageNumberOfCaseAttributeFiltersForCount;
    }

    /**
     * Count filter minimum, with default 0.
     */
    public long getMinimumNumberOfCaseAttributeFiltersForCount() {
        return minimumNumberOfCaseAttributeFiltersForCount;
    }

    /**
     * Count filter maximum, with default 0.
     */
    public long getMaximumNumberOfCaseAttributeFiltersForCount() {
        return maximumNumberOfCaseAttributeFiltersForCount;
    }

    /**
     * Statistic filter average as set.
     */
    public double getAverageNumberOfCaseAttributeFiltersForStatistic() {
        return averageNumberOfCaseAttributeFiltersForStatistic;
    }

    /**
     * Statistic filter minimum, with default 0.
     */
    public long getMinimumNumberOfCaseAttributeFiltersForStatistic() {
        return minimumNumberOfCaseAttributeFiltersForStatistic;
    }

    /**
     * Statistic filter maximum, with default 0.
     */
    public long getMaximumNumberOfCaseAttributeFiltersForStatistic() {
        return maximumNumberOfCaseAttributeFiltersForStatistic;
    }

    /**
     * Filter value average as set, separate from the filter averages.
     */
    public double getAverageNumberOfCaseAttributeFilterValues() {
        return averageNumberOfCaseAttributeFilterValues;
    }

    /**
     * Filter value minimum, with default 0.
     */
    public long getMinimumNumberOfCaseAttributeFilterValues() {
        return minimumNumberOfCaseAttributeFilterValues;
    }

    /**
     * Filter value maximum, with default 0.
     */
    public long getMaximumNumberOfCaseAttributeFilterValues() {
        return maximumNumberOfCaseAttributeFilterValues;
    }

    /**
     * KPIs with alerts not enabled, as a single untyped count.
     */
    public long getNumberOfKpisWithAlertsNotEnabled() {
        return numberOfKpisWithAlertsNotEnabled;
    }

    /**
     * SLA KPIs with active alerts, with default 0.
     */
    public long getNumberOfSlaKpisWithActiveAlerts() {
        return numberOfSlaKpisWithActiveAlerts;
    }

    /**
     * Duration KPIs with active alerts, with default 0.
     */
    public long getNumberOfDurationKpisWithActiveAlerts() {
        return numberOfDurationKpisWithActiveAlerts;
    }

    /**
     * Duration KPIs with thresholds and no alerting, with default 0.
     */
    public long getNumberOfDurationKpisWithThresholdsAndNoAlerting() {
        return numberOfDurationKpisWithThresholdsAndNoAlerting;
    }

    /**
     * A count of processes, not KPIs.
     */
    public long getNumberOfProcessesWithActiveKpiAlerts() {
        return numberOfProcessesWithActiveKpiAlerts;
    }

    /**
     * Average subscribers, a double that may be fractional.
     */
    public double getAverageNumberOfSubscribersForActiveKpiAlerts() {
        return averageNumberOfSubscribersForActiveKpiAlerts;
    }

    /**
     * Count-type KPIs with active alerts, with default 0.
     */
    public long getNumberOfCountKpisWithActiveAlerts() {
        return numberOfCountKpisWithActiveAlerts;
    }

    /**
     * Count-type KPIs with thresholds and no alerting, with default 0.
     */
    public long getNumberOfCountKpisWithThresholdsAndNoAlerting() {
        return numberOfCountKpisWithThresholdsAndNoAlerting;
    }

    /**
     * Each call returns a fresh builder in which every count is 0, every average is 0.0 and the
     * list is null. The builder's constructor is private, so this is the only way to get one.
     */
    public static MiningKpiStatsBuilder getBuilder(){
        return new MiningKpiStatsBuilder();
    }

    /**
     * A mutable builder with no synchronization. Each setter overwrites its field, so the last
     * call wins, and returns this so calls can be chained. Unset fields keep the Java defaults, so
     * build() never fails for missing values. No value is range-checked: negative counts or a
     * minimum above a maximum are stored as given.
     */
    public static final class MiningKpiStatsBuilder {

        /**
         * Builder fields start at Java defaults: 0 for long, 0.0 for double, null for the list.
         * build() copies those defaults when no setter ran.
         */
        private long totalNumberOfKpis;
        private long numberOfSlaKpis;
        private long numberOfDurationKpis;
        private long numberOfAggregationKpis;
        private long numberOfCountKpis;
        private double averageNumberOfKpis;
        private long minimumNumberOfKpis;
        private long maximumNumberOfKpis;
        /**
         * The builder side of averageNumOfSlaKpisPerProcess. The three fields after it likewise
         * drop the PerProcess suffix.
         */
        private double averageNumberOfSlaKpis;
        private double averageNumberOfDurationKpis;
        private double averageNumberOfAggregationKpis;
        private double averageNumberOfCountKpis;
        private double averageNumberOfPinnedKpisPerView;
        private long minimumNumberOfPinnedKpisPerView;
        private long maximumNumberOfPinnedKpisPerView;
        /**
         * Stays null until setMiningInsightsPerKpiMetricsData is called. Passing null to that
         * setter also resets it to null.
         */
        private List<Object> miningInsightsPerKpiMetricsData;
        private double averageNumberOfCaseAttributeFilters;
        private long minimumNumberOfCaseAttributeFilters;
        private long maximumNumberOfCaseAttributeFilters;
        private double averageNumberOfCaseAttributeFiltersForDuration;
        private long minimumNumberOfCaseAttributeFiltersForDuration;
        private long maximumNumberOfCaseAttributeFiltersForDuration;
        private double averageNumberOfCaseAttributeFiltersForCount;
        private long minimumNumberOfCaseAttributeFiltersForCount;
        private long maximumNumberOfCaseAttributeFiltersForCount;
        private double averageNumberOfCaseAttributeFiltersForStatistic;
        private long minimumNumberOfCaseAttributeFiltersForStatistic;
        private long maximumNumberOfCaseAttributeFiltersForStatistic;
        private double averageNumberOfCaseAttributeFilterValues;
        private long minimumNumberOfCaseAttributeFilterValues;
        private long maximumNumberOfCaseAttributeFilterValues;
        private long numberOfKpisWithAlertsNotEnabled;
        private long numberOfSlaKpisWithActiveAlerts;
        private long numberOfDurationKpisWithActiveAlerts;
        private long numberOfDurationKpisWithThresholdsAndNoAlerting;
        private long numberOfProcessesWithActiveKpiAlerts;
        private double averageNumberOfSubscribersForActiveKpiAlerts;
        private long numberOfCountKpisWithActiveAlerts;
        private long numberOfCountKpisWithThresholdsAndNoAlerting;

        /**
         * Private so that instances come only from MiningKpiStats.getBuilder().
         */
        private MiningKpiStatsBuilder() {}

        /**
         * The last call wins: setTotalNumberOfKpis(10) followed by setTotalNumberOfKpis(12) builds
         * with 12.
         */
        public MiningKpiStatsBuilder setTotalNumberOfKpis(final long totalNumberOfKpis) {
            this.totalNumberOfKpis = totalNumberOfKpis;
            return this;
        }

        /**
         * Overwrites the SLA count. Returning this lets a chain continue with the next setter.
         */
        public MiningKpiStatsBuilder setNumberOfSlaKpis(final long numberOfSlaKpis) {
            this.numberOfSlaKpis = numberOfSlaKpis;
            return this;
        }

        public MiningKpiStatsBuilder setNumberOfDurationKpis(final long numberOfDurationKpis) {
            this.numberOfDurationKpis = numberOfDurationKpis;
            return this;
        }

        public MiningKpiStatsBuilder setNumberOfAggregationKpis(final long numberOfAggregationKpis) {
            this.numberOfAggregationKpis = numberOfAggregationKpis;
            return this;
        }

        public MiningKpiStatsBuilder setNumberOfCountKpis(final long numberOfCountKpis) {
            this.numberOfCountKpis = numberOfCountKpis;
            return this;
        }

        /**
         * Accepts any double, including NaN. equals then treats two NaN averages as equal.
         */
        public MiningKpiStatsBuilder setAverageNumberOfKpis(final double averageNumberOfKpis) {
            this.averageNumberOfKpis = averageNumberOfKpis;
            return this;
        }

        /**
         * Stored without comparison to the maximum.
         */
        public MiningKpiStatsBuilder setMinimumNumberOfKpis(final long minimumNumberOfKpis) {
            this.minimumNumberOfKpis = minimumNumberOfKpis;
            return this;
        }

        /**
         * Stored without comparison to the minimum.
         */
        public MiningKpiStatsBuilder setMaximumNumberOfKpis(final long maximumNumberOfKpis) {
            this.maximumNumberOfKpis = maximumNumberOfKpis;
            return this;
        }

        /**
         * On build this value lands in averageNumOfSlaKpisPerProcess.
         */
        public MiningKpiStatsBuilder setAverageNumberOfSlaKpis(final double averageNumberOfSlaKpis) {
            this.averageNumberOfSlaKpis = averageNumberOfSlaKpis;
            return this;
        }

        /**
         * On build this value lands in averageNumOfDurationKpisPerProcess.
         */
        public MiningKpiStatsBuilder setAverageNumberOfDurationKpis(final double averageNumberOfDurationKpis) {
            this.averageNumberOfDurationKpis = averageNumberOfDurationKpis;
            return this;
        }

        /**
         * On build this value lands in averageNumOfAggregationKpisPerProcess.
         */
        public MiningKpiStatsBuilder setAverageNumberOfAggregationKpis(final double averageNumberOfAggregationKpis) {
            this.averageNumberOfAggregationKpis = averageNumberOfAggregationKpis;
            return this;
        }

        /**
         * Stored as given. There is no link to the minimum or maximum pinned setters.
         */
        public MiningKpiStatsBuilder setAverageNumberOfPinnedKpisPerView(final double averageNumberOfPinnedKpisPerView) {
            this.averageNumberOfPinnedKpisPerView = averageNumberOfPinnedKpisPerView;
            return this;
        }

        public MiningKpiStatsBuilder setMinimumNumberOfPinnedKpisPerView(final long minimumNumberOfPinnedKpisPerView) {
            this.minimumNumberOfPinnedKpisPerView = minimumNumberOfPinnedKpisPerView;
            return this;
        }

        public MiningKpiStatsBuilder setMaximumNumberOfPinnedKpisPerView(final long maximumNumberOfPinnedKpisPerView) {
            this.maximumNumberOfPinnedKpisPerView = maximumNumberOfPinnedKpisPerView;
            return this;
        }

        /**
         * On build this value lands in averageNumOfCountKpisPerProcess. Its position after the
         * pinned-view setters has no effect, since setters can be called in any order.
         */
        public MiningKpiStatsBuilder setAverageNumberOfCountKpis(final double averageNumberOfCountKpis) {
            this.averageNumberOfCountKpis = averageNumberOfCountKpis;
            return this;
        }

        /**
         * Keeps the caller's list reference. Every instance built from this builder after this
         * call shares that one list.
         */
        public MiningKpiStatsBuilder setMiningInsightsPerKpiMetricsData(final List<Object> miningInsightsPerKpiMetricsData) {
            this.miningInsightsPerKpiMetricsData = miningInsightsPerKpiMetricsData;
            return this;
        }

        /**
         * One of three setters for the overall filter trio. Each must be called on its own.
         */
        public MiningKpiStatsBuilder setAverageNumberOfCaseAttributeFilters(final double averageNumberOfCaseAttributeFilters) {
            this.averageNumberOfCaseAttributeFilters = averageNumberOfCaseAttributeFilters;
            return this;
        }

        public MiningKpiStatsBuilder setMinimumNumberOfCaseAttributeFilters(final long minimumNumberOfCaseAttributeFilters) {
            this.minimumNumberOfCaseAttributeFilters = minimumNumberOfCaseAttributeFilters;
            return this;
        }

        public MiningKpiStatsBuilder setMaximumNumberOfCaseAttributeFilters(final long maximumNumberOfCaseAttributeFilters) {
            this.maximumNumberOfCaseAttributeFilters = maximumNumberOfCaseAttributeFilters;
            return this;
        }

        /**
         * The average for the duration filter trio. Its minimum and maximum setters follow.
         */
        public MiningKpiStatsBuilder setAverageNumberOfCaseAttributeFiltersForDuration(
            final double averageNumberOfCaseAttributeFiltersForDuration) {
            this.averageNumberOfCaseAttributeFiltersForDuration = averageNumberOfCaseAttributeFiltersForDuration;
            return this;
        }

        public MiningKpiStatsBuilder setMinimumNumberOfCaseAttributeFiltersForDuration(
            final long minimumNumberOfCaseAttributeFiltersForDuration) {
            this.minimumNumberOfCaseAttributeFiltersForDuration = minimumNumberOfCaseAttributeFiltersForDuration;
            return this;
        }

        public MiningKpiStatsBuilder setMaximumNumberOfCaseAttributeFiltersForDuration(
            final long maximumNumberOfCaseAttributeFiltersForDuration) {
            this.maximumNumberOfCaseAttributeFiltersForDuration = maximumNumberOfCaseAttributeFiltersForDuration;
            return this;
        }

        /**
         * The average for the count filter trio.
         */
        public MiningKpiStatsBuilder setAverageNumberOfCaseAttributeFiltersForCount(
            final double averageNumberOfCaseAttributeFiltersForCount) {
            this.averageNumberOfCaseAttributeFiltersForCount = averageNumberOfCaseAttributeFiltersForCount;
            return this;
        }

        public MiningKpiStatsBuilder setMinimumNumberOfCaseAttributeFiltersForCount(
            final long minimumNumberOfCaseAttributeFiltersForCount) {
            this.minimumNumberOfCaseAttributeFiltersForCount = minimumNumberOfCaseAttributeFiltersForCount;
            return this;
        }

        public MiningKpiStatsBuilder setMaximumNumberOfCaseAttributeFiltersForCount(
            final long maximumNumberOfCaseAttributeFiltersForCount) {
            this.maximumNumberOfCaseAttributeFiltersForCount = maximumNumberOfCaseAttributeFiltersForCount;
            return this;
        }

        /**
         * The average for the statistic filter trio.
         */
        public MiningKpiStatsBuilder setAverageNumberOfCaseAttributeFiltersForStatistic(
            final double averageNumberOfCaseAttributeFiltersForStatistic) {
            this.averageNumberOfCaseAttributeFiltersForStatistic = averageNumberOfCaseAttributeFiltersForStatistic;
            return this;
        }

        public MiningKpiStatsBuilder setMinimumNumberOfCaseAttributeFiltersForStatistic(
            final long minimumNumberOfCaseAttributeFiltersForStatistic) {
            this.minimumNumberOfCaseAttributeFiltersForStatistic = minimumNumberOfCaseAttributeFiltersForStatistic;
            return this;
        }

        public MiningKpiStatsBuilder setMaximumNumberOfCaseAttributeFiltersForStatistic(
            final long maximumNumberOfCaseAttributeFiltersForStatistic) {
            this.maximumNumberOfCaseAttributeFiltersForStatistic = maximumNumberOfCaseAttributeFiltersForStatistic;
            return this;
        }

        /**
         * The average for the filter value trio.
         */
        public MiningKpiStatsBuilder setAverageNumberOfCaseAttributeFilterValues(final double averageNumberOfCaseAttributeFilterValues) {
            this.averageNumberOfCaseAttributeFilterValues = averageNumberOfCaseAttributeFilterValues;
            return this;
        }

        public MiningKpiStatsBuilder setMinimumNumberOfCaseAttributeFilterValues(final long minimumNumberOfCaseAttributeFilterValues) {
            this.minimumNumberOfCaseAttributeFilterValues = minimumNumberOfCaseAttributeFilterValues;
            return this;
        }

        public MiningKpiStatsBuilder setMaximumNumberOfCaseAttributeFilterValues(final long maximumNumberOfCaseAttributeFilterValues) {
            this.maximumNumberOfCaseAttributeFilterValues = maximumNumberOfCaseAttributeFilterValues;
            return this;
        }

        /**
         * Overwrites the count of KPIs with alerts not enabled.
         */
        public MiningKpiStatsBuilder setNumberOfKpisWithAlertsNotEnabled(final long numberOfKpisWithAlertsNotEnabled) {
            this.numberOfKpisWithAlertsNotEnabled = numberOfKpisWithAlertsNotEnabled;
            return this;
        }

        public MiningKpiStatsBuilder setNumberOfSlaKpisWithActiveAlerts(final long numberOfSlaKpisWithActiveAlerts) {
            this.numberOfSlaKpisWithActiveAlerts = numberOfSlaKpisWithActiveAlerts;
            return this;
        }

        public MiningKpiStatsBuilder setNumberOfDurationKpisWithActiveAlerts(final long numberOfDurationKpisWithActiveAlerts) {
            this.numberOfDurationKpisWithActiveAlerts = numberOfDurationKpisWithActiveAlerts;
            return this;
        }

        /**
         * Overwrites the duration thresholds-without-alerting count.
         */
        public MiningKpiStatsBuilder setNumberOfDurationKpisWithThresholdsAndNoAlerting(
            final long numberOfDurationKpisWithThresholdsAndNoAlerting) {
            this.numberOfDurationKpisWithThresholdsAndNoAlerting = numberOfDurationKpisWithThresholdsAndNoAlerting;
            return this;
        }

        /**
         * Takes a number of processes, not KPIs.
         */
        public MiningKpiStatsBuilder setNumberOfProcessesWithActiveKpiAlerts(final long numberOfProcessesWithActiveKpiAlerts) {
            this.numberOfProcessesWithActiveKpiAlerts = numberOfProcessesWithActiveKpiAlerts;
            return this;
        }

        /**
         * Takes a double, so fractional averages like 1.75 are kept exactly as passed.
         */
        public MiningKpiStatsBuilder setAverageNumberOfSubscribersForActiveKpiAlerts(
            final double averageNumberOfSubscribersForActiveKpiAlerts) {
            this.averageNumberOfSubscribersForActiveKpiAlerts = averageNumberOfSubscribersForActiveKpiAlerts;
            return this;
        }

        public MiningKpiStatsBuilder setNumberOfCountKpisWithActiveAlerts(final long numberOfCountKpisWithActiveAlerts) {
            this.numberOfCountKpisWithActiveAlerts = numberOfCountKpisWithActiveAlerts;
            return this;
        }

        /**
         * The last setter. Like the rest it returns this, so build() can end the chain.
         */
        public MiningKpiStatsBuilder setNumberOfCountKpisWithThresholdsAndNoAlerting(
            final long numberOfCountKpisWithThresholdsAndNoAlerting) {
            this.numberOfCountKpisWithThresholdsAndNoAlerting = numberOfCountKpisWithThresholdsAndNoAlerting;
            return this;
        }

        /**
         * Can be called more than once. Each call yields a separate instance holding the builder's
         * current values. Two instances built without setter calls in between are equal under
         * equals and share the list reference.
         */
        public MiningKpiStats build() {
            // Hands this builder to the package-private constructor, which copies its current
            // field values. The builder stays usable afterwards for more setter calls and further
            // builds.
            return new MiningKpiStats(this);
        }
    }
}
