/*
 * Gathers KPI and insight figures from MiningKpiService and MiningInsightService and assembles
 * them into one MiningKpiStats through its builder. Lists of per-process, per-view or per-KPI
 * counts from the service are reduced to LongSummaryStatistics by small private helpers, whose
 * sum, average, min and max feed the builder setters; min and max pass through
 * MiningMetricsHelper. Plain totals and alert figures come from type-specific count queries. The
 * log scheduler calls getMiningKpiStats on each logging run.
 */
package com.torneno.processHq.monitoring.kpi;

import com.torneno.processHq.monitoring.MiningMetricsHelper;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.persistence.entities.customKpi.duration.MiningKpiTypeDuration;
import com.torneno.processHq.persistence.entities.customKpi.sla.MiningKpiTypeSla;
import com.torneno.processHq.persistence.entities.customKpi.statistic.MiningKpiTypeStatistic;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.processHq.persistence.service.MiningKpiService;

import java.util.List;
import java.util.LongSummaryStatistics;

import javax.transaction.Transactional;

public class MiningKpiMetricsProcessor {

    private final MiningKpiService miningKpiService;
    private final MiningInsightsPerKpiStats miningInsightsPerKpiStats;
    private final MiningInsightService miningInsightService;

    public MiningKpiMetricsProcessor(MiningKpiService miningKpiService,
                                     MiningInsightsPerKpiStats miningInsightsPerKpiStats,
                                     MiningInsightService miningInsightService) {
        this.miningKpiService = miningKpiService;
        this.miningInsightsPerKpiStats = miningInsightsPerKpiStats;
        this.miningInsightService = miningInsightService;
    }

    /**
     * All the service reads below run inside one transaction.
     */
    @Transactional
    public MiningKpiStats getMiningKpiStats() {
        // fetch all the insights
        List<MiningInsight> allInsights = miningInsightService.getAllInsightsForDataMetrics();

        // One count per process; the sum is the total number of KPIs, e.g. counts 2, 4 and 3 give
        // total 9, average 3.0, min 2, max 4.
        LongSummaryStatistics countPerProcessSummaryStats = getCountSummaryStatsPerProcess();
        LongSummaryStatistics pinnedKpisPerViewSummaryStats = getCountOfPinnedKpisPerView();
        LongSummaryStatistics attributeFiltersStats = getCountOfAttributeFiltersPerKpi();
        // the duration stats also include SLA KPIs
        LongSummaryStatistics attributeFiltersStatsForDuration = getCountOfAttributeFiltersPerKpi(MiningKpiTypeDuration.class);
        // combine merges count, sum, min and max of the SLA stats into the duration stats in
        // place; e.g. duration filter counts 1 and 3 plus SLA count 2 give count 3, sum 6, average
        // 2.0, min 1, max 3.
        LongSummaryStatistics attributeFiltersStatsForSla = getCountOfAttributeFiltersPerKpi(MiningKpiTypeSla.class);
        attributeFiltersStatsForDuration.combine(attributeFiltersStatsForSla);

        LongSummaryStatistics attributeFiltersStatsForCount = getCountOfAttributeFiltersPerKpi(MiningKpiTypeCount.class);

        LongSummaryStatistics attributeFiltersStatsForStatistic = getCountOfAttributeFiltersPerKpi(MiningKpiTypeStatistic.class);

        LongSummaryStatistics attributeFilterValueStats = getSumOfCaseAttributeFilterValues();

        long slaKpiCount = miningKpiService.getCount(MiningKpiTypeSla.class);
        long durationKpiCount = miningKpiService.getCount(MiningKpiTypeDuration.class);
        long countKpiCount = miningKpiService.getCount(MiningKpiTypeCount.class);
        // Only these three types count as able to alert, so statistic KPIs are excluded; the
        // not-enabled figure below is this sum minus the number of KPIs with alerting enabled.
        long alertingCapableKpiCount = slaKpiCount + durationKpiCount + countKpiCount;

        // Averages read straight from LongSummaryStatistics are 0.0 when nothing was grouped,
        // while min and max are taken through MiningMetricsHelper rather than read directly, since
        // empty statistics report Long.MAX_VALUE and Long.MIN_VALUE.
        return MiningKpiStats.getBuilder()
            .setTotalNumberOfKpis(countPerProcessSummaryStats.getSum())
            .setNumberOfSlaKpis(slaKpiCount)
            .setNumberOfDurationKpis(durationKpiCount)
            .setNumberOfAggregationKpis(miningKpiService.getCount(MiningKpiTypeStatistic.class))
            .setNumberOfCountKpis(miningKpiService.getCount(MiningKpiTypeCount.class))
            .setAverageNumberOfSlaKpis(getAverage(MiningKpiTypeSla.class))
            .setAverageNumberOfDurationKpis(getAverage(MiningKpiTypeDuration.class))
            .setAverageNumberOfAggregationKpis(getAverage(MiningKpiTypeStatistic.class))
            .setAverageNumberOfCountKpis(getAverage(MiningKpiTypeCount.class))
            .setAverageNumberOfPinnedKpisPerView(pinnedKpisPerViewSummaryStats.getAverage())
            .setMaximumNumberOfPinnedKpisPerView(MiningMetricsHelper.getMax(pinnedKpisPerViewSummaryStats))
            .setMinimumNumberOfPinnedKpisPerView(MiningMetricsHelper.getMin(pinnedKpisPerViewSummaryStats))
            .setAverageNumberOfKpis(MiningMetricsHelper.getAverage(countPerProcessSummaryStats))
            .setMinimumNumberOfKpis(MiningMetricsHelper.getMin(countPerProcessSummaryStats))
            .setMaximumNumberOfKpis(MiningMetricsHelper.getMax(countPerProcessSummaryStats))
            .setMiningInsightsPerKpiMetricsData(miningInsightsPerKpiStats.getMetricsData(allInsights))
            .setAverageNumberOfCaseAttributeFilters(attributeFiltersStats.getAverage())
            .setMinimumNumberOfCaseAttributeFilters(MiningMetricsHelper.getMin(attributeFiltersStats))
            .setMaximumNumberOfCaseAttributeFilters(MiningMetricsHelper.getMax(attributeFiltersStats))
            .setAverageNumberOfCaseAttributeFiltersForDuration(attributeFiltersStatsForDuration.getAverage())
            .setMinimumNumberOfCaseAttributeFiltersForDuration(MiningMetricsHelper.getMin(attributeFiltersStatsForDuration))
            .setMaximumNumberOfCaseAttributeFiltersForDuration(MiningMetricsHelper.getMax(attributeFiltersStatsForDuration))
            .setAverageNumberOfCaseAttributeFiltersForCount(attributeFiltersStatsForCount.getAverage())
            .setMinimumNumberOfCaseAttributeFiltersForCount(MiningMetricsHelper.getMin(attributeFiltersStatsForCount))
            .setMaximumNumberOfCaseAttributeFiltersForCount(MiningMetricsHelper.getMax(attributeFiltersStatsForCount))
            .setAverageNumberOfCaseAttributeFiltersForStatistic(attributeFiltersStatsForStatistic.getAverage())
            .setMinimumNumberOfCaseAttributeFiltersForStatistic(MiningMetricsHelper.getMin(attributeFiltersStatsForStatistic))
            .setMaximumNumberOfCaseAttributeFiltersForStatistic(MiningMetricsHelper.getMax(attributeFiltersStatsForStatistic))
            .setAverageNumberOfCaseAttributeFilterValues(attributeFilterValueStats.getAverage())
            .setMinimumNumberOfCaseAttributeFilterValues(MiningMetricsHelper.getMin(attributeFilterValueStats))
            .setMaximumNumberOfCaseAttributeFilterValues(MiningMetricsHelper.getMax(attributeFilterValueStats))
            .setNumberOfKpisWithAlertsNotEnabled(alertingCapableKpiCount - miningKpiService.getCountOfKpisWithAlertingEnabled())
            .setNumberOfSlaKpisWithActiveAlerts(miningKpiService.getCountOfKpisWithAlertingEnabledForKpiType(MiningKpiTypeSla.class))
            .setNumberOfDurationKpisWithActiveAlerts(miningKpiService.getCountOfKpisWithAlertingEnabledForKpiType(MiningKpiTypeDuration.class))
            .setNumberOfDurationKpisWithThresholdsAndNoAlerting(miningKpiService.getCountOfKpisWithThresholdsButNoAlerts(MiningKpiTypeDuration.class))
            .setNumberOfProcessesWithActiveKpiAlerts(miningKpiService.getCountOfProcessesWithActiveKpiAlerts())
            .setAverageNumberOfSubscribersForActiveKpiAlerts(miningKpiService.getAverageNumberOfSubscribersForActiveKpiAlerts())
            .setNumberOfCountKpisWithActiveAlerts(miningKpiService.getCountOfKpisWithAlertingEnabledForKpiType(MiningKpiTypeCount.class))
            .setNumberOfCountKpisWithThresholdsAndNoAlerting(miningKpiService.getCountOfKpisWithThresholdsButNoAlerts(MiningKpiTypeCount.class))

            .build();
    }

    /**
     * Mean of the per-process counts returned for the class, 0 when the list is empty, then passed
     * through MiningMetricsHelper.formatDouble; e.g. counts 1, 2 and 6 give 3.0 before formatting.
     */
    private double getAverage(Class<?> persistedClass) {
        List<Long> countGroupedByProcess = miningKpiService.getCountForEntityClassGroupedByProcess(persistedClass);
        double average = countGroupedByProcess.stream()
            .mapToDouble(Double::valueOf)
            .average().orElse(0);
        return MiningMetricsHelper.formatDouble(average);
    }

    /**
     * The helpers below share one shape: a service list of Long counts becomes summary statistics;
     * an empty list gives count 0, sum 0 and average 0.0, and a null element would fail when
     * unboxed.
     */
    private LongSummaryStatistics getCountSummaryStatsPerProcess() {
        return miningKpiService.getCountGroupedByProcess().stream()
                .mapToLong(Long::valueOf).summaryStatistics();
    }

    /**
     * Entries are counts of pinned KPIs per scope, which the stats report as per view.
     */
    private LongSummaryStatistics getCountOfPinnedKpisPerView() {
        return miningKpiService.getCountOfPinnedKpisPerScope().stream()
                .mapToLong(Long::valueOf).summaryStatistics();
    }

    /**
     * One entry per KPI across all types, unlike the type-restricted overload below.
     */
    private LongSummaryStatistics getCountOfAttributeFiltersPerKpi() {
        return miningKpiService.getCountOfCaseAttributeFiltersGroupedByKpi().stream()
                .mapToLong(Long::valueOf).summaryStatistics();
    }

    /**
     * Same per-KPI filter counts, restricted to the given KPI type class.
     */
    private LongSummaryStatistics getCountOfAttributeFiltersPerKpi(Class<?> kpiType) {
        return miningKpiService.getCountOfCaseAttributeFiltersForKpiTypeGroupedByKpi(kpiType).stream()
                .mapToLong(Long::valueOf).summaryStatistics();
    }

    /**
     * Summarizes the returned list of case attribute filter value counts; the builder uses its
     * average, min and max.
     */
    private LongSummaryStatistics getSumOfCaseAttributeFilterValues() {
        return miningKpiService.getCountOfCaseAttributeFilterValues().stream()
                .mapToLong(Long::valueOf).summaryStatistics();
    }
}
