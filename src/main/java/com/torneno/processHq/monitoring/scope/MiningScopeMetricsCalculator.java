/*
 * Computes average, max, min, sum and a count of positive values over per-process view counts and
 * per-scope filter counts read from MiningScopeDao. Both public methods pass a list of integers to
 * getBasicStatisticsFromList, which folds the values into a mutable ScopeStatisticsAggregator and
 * turns it into an immutable ScopeCountStatistics record. An empty list gives an all-zero record
 * instead of the aggregator's starting min and max values.
 */
package com.torneno.processHq.monitoring.scope;

import com.torneno.processHq.persistence.entities.MiningScopeDao;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;

public class MiningScopeMetricsCalculator {

    /**
     * numOfPositiveItems counts the inputs greater than zero, for example how many views have at
     * least one filter of a given kind.
     */
    public record ScopeCountStatistics(double average, int max, int min, int sum, int numOfPositiveItems) { }
    /**
     * Holds one set of statistics for each of the seven filter kinds, built in the order of its
     * components.
     */
    public record FilterCountStatistics(ScopeCountStatistics numberOfAttributeFilters, ScopeCountStatistics numberOfAttributeValues,
                                        ScopeCountStatistics numberOfActivityFilters, ScopeCountStatistics numberOfMergedActivityFilters,
                                        ScopeCountStatistics numberOfDirectSequenceFilters, ScopeCountStatistics numberOfIndirectSequenceFilters,
                                        ScopeCountStatistics numberOfDurationFilters) {}

    /**
     * Example: per-process counts [1, 3, 0] become [0, 2, -1] after removing the default view,
     * then [0, 2] after the filter. That gives average 1.0, max 2, min 0, sum 2 and one positive
     * item. A process with only its default view still adds a zero to the average.
     */
    public static ScopeCountStatistics getCreatedScopesPerProcessStatistics(MiningScopeDao miningScopeDao) {
        var countOfScopesPerProcess = miningScopeDao.getCountOfScopesPerProcess();
        countOfScopesPerProcess = countOfScopesPerProcess.stream()
                .map(count -> count - 1) // ignore each default view
                .filter(count -> count >= 0) // ignore processes with zero views
                .collect(Collectors.toList());
        return getBasicStatisticsFromList(countOfScopesPerProcess);
    }

    /**
     * Fetches the filter counts of each non-default scope with a single DAO call and computes the count
     * statistics (avg, min, max, etc.) for each kind of filter.
     * */
    @SuppressWarnings({"checkstyle:LineLength", "checkstyle:IndentationCheck"})
    public static FilterCountStatistics getFilterCountStatistics(MiningScopeDao miningScopeDao, List<Long> defaultScopeIds) {
        var filterCountsPerScope = miningScopeDao.getFilterCountsPerScope(defaultScopeIds);

        // Each list has one entry per scope returned by the DAO, so every average divides by that
        // total, counting scopes with none of that filter as zero.
        var countOfAttributeFiltersPerScope = filterCountsPerScope.stream().map(MiningScopeDao.FilterCounts::attributeFilterCount).toList();
        var countOfAttributeValuesPerScope = filterCountsPerScope.stream().map(MiningScopeDao.FilterCounts::attributeFilterValueCount).toList();
        var countOfActivityFiltersPerScope = filterCountsPerScope.stream().map(MiningScopeDao.FilterCounts::activityFilterCount).toList();
        var countOfMergedActivityFiltersPerScope = filterCountsPerScope.stream().map(MiningScopeDao.FilterCounts::mergedActivityFilterCount).toList();
        var countOfDirectSequenceFiltersPerScope = filterCountsPerScope.stream().map(MiningScopeDao.FilterCounts::directSequenceFilterCount).toList();
        var countOfIndirectSequenceFiltersPerScope = filterCountsPerScope.stream().map(MiningScopeDao.FilterCounts::indirectSequenceFilterCount).toList();
        var countOfDurationFiltersPerScope = filterCountsPerScope.stream().map(MiningScopeDao.FilterCounts::durationFilterCount).toList();

        return new FilterCountStatistics(getBasicStatisticsFromList(countOfAttributeFiltersPerScope),
                getBasicStatisticsFromList(countOfAttributeValuesPerScope),
                getBasicStatisticsFromList(countOfActivityFiltersPerScope),
                getBasicStatisticsFromList(countOfMergedActivityFiltersPerScope),
                getBasicStatisticsFromList(countOfDirectSequenceFiltersPerScope),
                getBasicStatisticsFromList(countOfIndirectSequenceFiltersPerScope),
                getBasicStatisticsFromList(countOfDurationFiltersPerScope));
    }

    private static ScopeCountStatistics getBasicStatisticsFromList(List<Integer> values) {
        // Without this early return, the aggregator would report Integer.MAX_VALUE as min and
        // Integer.MIN_VALUE as max for an empty list.
        if (values.isEmpty()) {
            return new ScopeCountStatistics(0.0, 0, 0, 0, 0);
        }
        var aggregator = new ScopeStatisticsAggregator();
        // On this sequential stream, every value is folded into the single aggregator passed as
        // the identity, which update mutates and returns. The combiner overload is used by
        // Stream.reduce only when the stream runs in parallel.
        ScopeStatisticsAggregator aggregateStatistics =
                values.stream().reduce(aggregator, ScopeStatisticsAggregator::update, ScopeStatisticsAggregator::update);
        // The list size is the divisor for the average, so zero values lower it.
        return aggregateStatistics.toBasicStatistics(values.size());
    }

    @SuppressWarnings("checkstyle:HiddenField")
    @Getter
    static class ScopeStatisticsAggregator {
        /**
         * Starting values chosen so that the first value seen replaces both min and max.
         */
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        int sum = 0;
        int numOfPositiveItems = 0;

        public ScopeStatisticsAggregator() {}

        // accumulator that will accumulate integer values into an aggregator class
        public ScopeStatisticsAggregator update(Integer newValue) {
            this.min = Math.min(this.min, newValue);
            this.max = Math.max(this.max, newValue);
            this.sum += newValue;
            // Zero and negative values still count toward min, max and sum, but not toward
            // numOfPositiveItems.
            if (newValue > 0) {
                this.numOfPositiveItems += 1;
            }
            return this;
        }

        // combiner that will combine partial aggregation results
        public ScopeStatisticsAggregator update(ScopeStatisticsAggregator otherAggregator) {
            this.min = Math.min(this.min, otherAggregator.getMin());
            this.max = Math.max(this.max, otherAggregator.getMax());
            this.sum += otherAggregator.getSum();
            this.numOfPositiveItems += otherAggregator.getNumOfPositiveItems();
            return this;
        }

        /**
         * Example: sum 7 with totalCount 2 gives average 3.5; a count of zero or less skips the
         * division and reports an average of 0.0.
         */
        public ScopeCountStatistics toBasicStatistics(int totalCount) {
            if (totalCount > 0) {
                return new ScopeCountStatistics((double) this.sum / totalCount, this.max, this.min, this.sum, this.numOfPositiveItems);
            }
            return new ScopeCountStatistics(0.0, this.max, this.min, this.sum, this.numOfPositiveItems);
        }
    }
}
