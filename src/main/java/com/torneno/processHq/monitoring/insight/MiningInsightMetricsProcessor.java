/*
 * Gathers the numbers for one insight metrics row. getMiningInsightStats loads all insights, plus
 * several per-insight lists, from MiningInsightService. It reduces each list with Java summary
 * statistics and passes the minimum, maximum and average through MiningMetricsHelper into a
 * MiningInsightStats builder. The full insight list also goes to the four per-category stats
 * objects, whose results become the trailing columns. Nothing is kept between calls.
 */
package com.torneno.processHq.monitoring.insight;

import com.torneno.processHq.monitoring.MiningMetricsHelper;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.service.MiningInsightService;

import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.LongSummaryStatistics;

import javax.transaction.Transactional;

public class MiningInsightMetricsProcessor {

    private final MiningInsightService miningInsightService;
    private final MiningInsightOrphanedInsightsMetricsStats miningInsightOrphanedInsightsMetricsStats;
    private final MiningInsightSavedInsightsMetricsStats miningInsightSavedInsightsMetricsStats;
    private final MiningInsightFindingsMetricsStats miningInsightFindingsMetricsStats;
    private final MiningInsightPotentialImprovementsMetricsStats miningInsightPotentialImprovementsMetricsStats;

    public MiningInsightMetricsProcessor(
            MiningInsightService miningInsightService,
            MiningInsightOrphanedInsightsMetricsStats miningInsightOrphanedInsightsMetricsStats,
            MiningInsightSavedInsightsMetricsStats miningInsightSavedInsightsMetricsStats,
            MiningInsightFindingsMetricsStats miningInsightFindingsMetricsStats,
            MiningInsightPotentialImprovementsMetricsStats miningInsightPotentialImprovementsMetricsStats
    ) {
        this.miningInsightService = miningInsightService;
        this.miningInsightOrphanedInsightsMetricsStats = miningInsightOrphanedInsightsMetricsStats;
        this.miningInsightSavedInsightsMetricsStats = miningInsightSavedInsightsMetricsStats;
        this.miningInsightFindingsMetricsStats = miningInsightFindingsMetricsStats;
        this.miningInsightPotentialImprovementsMetricsStats = miningInsightPotentialImprovementsMetricsStats;
    }

    /**
     * The annotation asks a container that honours javax.transaction to run all the service reads
     * below in one transaction.
     */
    @Transactional
    public MiningInsightStats getMiningInsightStats() {
        // The four per-category stats calls at the end all share this list, so they see the same
        // insights.
        List<MiningInsight> allInsights = miningInsightService.getAllInsightsForDataMetrics();
        // The number of entries in this list also serves as the number of insights reported.
        List<Double> potentialSavingsPerInsight = miningInsightService.getPotentialSavingsPerInsight();
        // On an empty list, DoubleSummaryStatistics reports count 0, average 0.0, min positive
        // infinity and max negative infinity. These values reach the builder only through
        // MiningMetricsHelper.
        DoubleSummaryStatistics potentialSavingsPerInsightSummaryStatistics = potentialSavingsPerInsight.stream().mapToDouble(Double::valueOf).summaryStatistics();
        List<Long> factorCountPerInsight = miningInsightService.getFindingsCountPerInsight();
        // Each element is one insight's findings count. For example, counts 1, 4 and 4 give sum 9,
        // min 1, max 4 and average 3.0.
        LongSummaryStatistics factorCountSummaryStatistics = factorCountPerInsight.stream().mapToLong(Long::valueOf).summaryStatistics();
        // Feeds the three cycle-time impact columns.
        List<Long> snapImpactsForInsights = miningInsightService.getSnapshotImpactsForAllInsights();
        LongSummaryStatistics snapImpactsSummaryStatistic = snapImpactsForInsights.stream().mapToLong(Long::longValue).summaryStatistics();

        // Feeds both the comment statistics and the range counts. The over-20 count below uses a
        // strict greater-than: counts 0, 3, 21 and 25 put 2 insights there, and an insight with
        // exactly 20 comments is not counted in it.
        List<Long> numCommentsPerInsight = miningInsightService.getCommentsCountPerInsight();
        // For the counts 0, 3, 21 and 25 this gives count 4, sum 49, min 0, max 25 and average
        // 12.25.
        LongSummaryStatistics numCommentsSummaryStatistics = numCommentsPerInsight.stream().mapToLong(Long::valueOf).summaryStatistics();
        // The total-investigations column is always set to zero here.
        return MiningInsightStats.getBuilder()
                .setNumInvestigationsTotal(0L)
                .setAveragePotentialSavings(MiningMetricsHelper.getAverage(potentialSavingsPerInsightSummaryStatistics))
                .setMinimumPotentialSavings(MiningMetricsHelper.getMin(potentialSavingsPerInsightSummaryStatistics))
                .setMaximumPotentialSavings(MiningMetricsHelper.getMax(potentialSavingsPerInsightSummaryStatistics))
                .setNumberOfInsights(potentialSavingsPerInsightSummaryStatistics.getCount())
                .setSavedFindingsCount(factorCountSummaryStatistics.getSum())
                .setMaximumNumberOfFactorsInInsight(MiningMetricsHelper.getMax(factorCountSummaryStatistics))
                .setMinimumNumberOfFactorsInInsight(MiningMetricsHelper.getMin(factorCountSummaryStatistics))
                .setAverageNumberOfFactorsInInsight(MiningMetricsHelper.getAverage(factorCountSummaryStatistics))
                .setAverageImpactDaysForCycleTimeInsight(MiningMetricsHelper.getAverage(snapImpactsSummaryStatistic))
                .setMinimumImpactDaysForCycleTimeInsight(MiningMetricsHelper.getMin(snapImpactsSummaryStatistic))
                .setMaximumImpactDaysForCycleTimeInsight(MiningMetricsHelper.getMax(snapImpactsSummaryStatistic))
                .setMaximumNumberOfCommentsOnInsight(MiningMetricsHelper.getMax(numCommentsSummaryStatistics))
                .setMinimumNumberOfCommentsOnInsight(MiningMetricsHelper.getMin(numCommentsSummaryStatistics))
                .setAverageNumberOfCommentsOnInsight(MiningMetricsHelper.getAverage(numCommentsSummaryStatistics))
                .setNumberOfInsightsWith1to5Comments(MiningMetricsHelper.getCountInRange(numCommentsPerInsight, 1L, 5L))
                .setNumberOfInsightsWith6to10Comments(MiningMetricsHelper.getCountInRange(numCommentsPerInsight, 6L, 10L))
                .setNumberOfInsightsWith11to15Comments(MiningMetricsHelper.getCountInRange(numCommentsPerInsight, 11L, 15L))
                .setNumberOfInsightsWith16to20Comments(MiningMetricsHelper.getCountInRange(numCommentsPerInsight, 16L, 20L))
                .setNumberOfInsightsWithOver20Comments(
                        numCommentsPerInsight.stream().filter(longval -> longval > 20L).count()
                )
                .setMiningInsightOrphanedInsightsMetricsData(miningInsightOrphanedInsightsMetricsStats.getMetricsData(allInsights))
                .setMiningInsightSavedInsightsMetricsData(miningInsightSavedInsightsMetricsStats.getMetricsData(allInsights))
                .setMiningInsightFindingsMetricsData(miningInsightFindingsMetricsStats.getMetricsData(allInsights))
                .setMiningInsightPotentialImprovementsMetricsData(miningInsightPotentialImprovementsMetricsStats.getMetricsData(allInsights))
                .build();
    }
}
