/*
 * Read-only set of statistics about views. It covers invalid and created view totals, created
 * views per process, per-view average, maximum and minimum counts for each filter kind, and how
 * many views use each filter kind.
 */
package com.torneno.processHq.monitoring.scope;

public interface MiningScopeMetricsStats {
    int getTotalInvalidViews();

    int getNumberOfCreatedViews();

    /**
     * Each figure comes as a triple: the average is a double and the extremes are ints, so an
     * average can fall between the integer maximum and minimum.
     */
    double getAverageCreatedViewsPerProcess();
    int getMaxCreatedViewsPerProcess();
    int getMinCreatedViewsPerProcess();

    double getAverageAttributeFiltersPerView();

    int getMaxAttributeFiltersPerView();
    int getMinAttributeFiltersPerView();

    double getAverageAttributeValuesPerView();
    int getMaxAttributeValuesPerView();
    int getMinAttributeValuesPerView();

    double getAverageActivityFiltersPerView();
    int getMaxActivityFiltersPerView();
    int getMinActivityFiltersPerView();

    double getAverageMergedActivityFiltersPerView();
    int getMaxMergedActivityFiltersPerView();
    int getMinMergedActivityFiltersPerView();

    double getAverageDirectSequenceFiltersPerView();
    int getMaxDirectSequenceFiltersPerView();
    int getMinDirectSequenceFiltersPerView();

    double getAverageIndirectSequenceFiltersPerView();
    int getMaxIndirectSequenceFiltersPerView();
    int getMinIndirectSequenceFiltersPerView();

    double getAverageDurationFiltersPerView();
    int getMaxDurationFiltersPerView();
    int getMinDurationFiltersPerView();

    /**
     * These return counts of views, not per-view filter counts like the triples above.
     */
    int getViewsWithAttributeFilter();
    int getViewsWithActivityFilter();
    int getViewsWithDirectSequenceFilter();
    int getViewsWithIndirectSequenceFilter();
    int getViewsWithDurationFilter();
}
