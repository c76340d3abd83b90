/*
 * Immutable value object that holds the nine governance figures logged on each run. Its builder
 * fills the fields from two source objects plus two plain counts. It then passes them all to the
 * package-private constructor, so code outside this package can create instances only through the
 * builder. equals, hashCode and toString each cover all nine fields.
 */
package com.torneno.processHq.governance.monitoring;

import com.torneno.datafabricdependency.metrics.DataFabricDependencyStats;
import com.torneno.processHq.governance.model.ProdDataStewardsStats;

import java.util.Objects;

public class GovernanceMetricsStats {
    private final int totalUniqueProdDataStewards;
    private final int totalProdDataStewards;
    private final int maxProdDataStewardsPerRecordType;
    private final int totalDataGovernors;
    private final int numberOfRecordTypesWithAtLeastOneProdDataSteward;
    /**
     * This is the only non-integer figure. It is kept as a double so that an average such as 7
     * processes over 2 record types stays 3.5.
     */
    private final double avgDependentProcessesPerRecordType;
    private final int maxDependentProcessesPerRecordType;
    private final int numberOfRecordTypesUsedInAtLeastOneMiningProcess;
    private final int totalProcessHqUsers;

    /**
     * The argument order must match the call in build(). Several neighbouring parameters are all
     * int, so swapping two of them would still compile but would put values in the wrong fields.
     */
    GovernanceMetricsStats(
        int totalUniqueProdDataStewards, int totalProdDataStewards, int maxProdDataStewardsPerRecordType,
        int totalDataGovernors, int numberOfRecordTypesWithAtLeastOneProdDataSteward,
        double avgDependentProcessesPerRecordType, int maxDependentProcessesPerRecordType,
        int numberOfRecordTypesUsedInAtLeastOneMiningProcess, int totalProcessHqUsers) {
        this.totalUniqueProdDataStewards = totalUniqueProdDataStewards;
        this.totalProdDataStewards = totalProdDataStewards;
        this.maxProdDataStewardsPerRecordType = maxProdDataStewardsPerRecordType;
        this.totalDataGovernors = totalDataGovernors;
        this.numberOfRecordTypesWithAtLeastOneProdDataSteward = numberOfRecordTypesWithAtLeastOneProdDataSteward;
        this.avgDependentProcessesPerRecordType = avgDependentProcessesPerRecordType;
        this.maxDependentProcessesPerRecordType = maxDependentProcessesPerRecordType;
        this.numberOfRecordTypesUsedInAtLeastOneMiningProcess = numberOfRecordTypesUsedInAtLeastOneMiningProcess;
        this.totalProcessHqUsers = totalProcessHqUsers;
    }

    /**
     * Returns a fresh builder each time, with every field starting at 0 or 0.0.
     */
    public static GovernanceMetricsStatsBuilder builder() {
        return new GovernanceMetricsStatsBuilder();
    }

    public int getTotalUniqueProdDataStewards() {
        return totalUniqueProdDataStewards;
    }

    public int getTotalProdDataStewards() {
        return totalProdDataStewards;
    }

    public int getMaxProdDataStewardsPerRecordType() {
        return maxProdDataStewardsPerRecordType;
    }

    public int getTotalDataGovernors() {
        return totalDataGovernors;
    }

    public int getNumberOfRecordTypesWithAtLeastOneProdDataSteward() {
        return numberOfRecordTypesWithAtLeastOneProdDataSteward;
    }

    public double getAvgDependentProcessesPerRecordType() {
        return avgDependentProcessesPerRecordType;
    }

    public int getMaxDependentProcessesPerRecordType() {
        return maxDependentProcessesPerRecordType;
    }

    public int getNumberOfRecordTypesUsedInAtLeastOneMiningProcess() {
        return numberOfRecordTypesUsedInAtLeastOneMiningProcess;
    }

    public int getTotalProcessHqUsers() {
        return totalProcessHqUsers;
    }

    /**
     * The getClass comparison means a subclass instance is never equal to a
     * GovernanceMetricsStats.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        GovernanceMetricsStats that = (GovernanceMetricsStats) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. Double.equals
        // behaves the same way inside Objects.hash, so equal objects keep equal hash codes.
        return totalUniqueProdDataStewards == that.totalUniqueProdDataStewards
            && totalProdDataStewards == that.totalProdDataStewards
            && maxProdDataStewardsPerRecordType == that.maxProdDataStewardsPerRecordType
            && totalDataGovernors == that.totalDataGovernors && numberOfRecordTypesWithAtLeastOneProdDataSteward == that.numberOfRecordTypesWithAtLeastOneProdDataSteward
            && Double.compare(that.avgDependentProcessesPerRecordType, avgDependentProcessesPerRecordType) == 0
            && maxDependentProcessesPerRecordType == that.maxDependentProcessesPerRecordType
            && numberOfRecordTypesUsedInAtLeastOneMiningProcess == that.numberOfRecordTypesUsedInAtLeastOneMiningProcess
            && totalProcessHqUsers == that.totalProcessHqUsers;
    }

    @Override
    public int hashCode() {
        // Each field is boxed. This method must cover the same fields as equals for the two to
        // stay consistent.
        return Objects.hash(
            totalUniqueProdDataStewards, totalProdDataStewards, maxProdDataStewardsPerRecordType, totalDataGovernors,
            numberOfRecordTypesWithAtLeastOneProdDataSteward, avgDependentProcessesPerRecordType,
            maxDependentProcessesPerRecordType, numberOfRecordTypesUsedInAtLeastOneMiningProcess, totalProcessHqUsers);
    }

    @Override
    public String toString() {
        return "GovernanceMetricsStats [totalUniqueProdDataStewards=" + totalUniqueProdDataStewards
            + ", totalProdDataStewards=" + totalProdDataStewards + ", maxProdDataStewardsPerRecordType="
            + maxProdDataStewardsPerRecordType + ", totalDataGovernors=" + totalDataGovernors
            + ", numberOfRecordTypesWithAtLeastOneProdDataSteward=" + numberOfRecordTypesWithAtLeastOneProdDataSteward
            + ", avgDependentProcessesPerRecordType=" + avgDependentProcessesPerRecordType
            + ", maxDependentProcessesPerRecordType=" + maxDependentProcessesPerRecordType
            + ", numberOfRecordTypesUsedInAtLeastOneMiningProcess=" + numberOfRecordTypesUsedInAtLeastOneMiningProcess
            + ", totalProcessHqUsers=" + totalProcessHqUsers + "]";
    }

    /**
     * Mutable and unsynchronized; each setter returns this for chaining. Any group of fields left
     * unset stays at 0 or 0.0 in the built object, so a missing source cannot be told apart from
     * genuine zeros.
     */
    public static class GovernanceMetricsStatsBuilder {
        private int totalUniqueProdDataStewards;
        private int totalProdDataStewards;
        private int maxProdDataStewardsPerRecordType;
        private int totalDataGovernors;
        private int numberOfRecordTypesWithAtLeastOneProdDataSteward;
        private double avgDependentProcessesPerRecordType;
        private int maxDependentProcessesPerRecordType;
        private int numberOfRecordTypesUsedInAtLeastOneMiningProcess;
        private int totalProcessHqUsers;

        public GovernanceMetricsStatsBuilder totalDataGovernors(int totalDataGovernors) {
            this.totalDataGovernors = totalDataGovernors;
            return this;
        }

        /**
         * Copies all three dependency figures in one call and overwrites them if called again. A
         * null argument throws NullPointerException.
         */
        public GovernanceMetricsStatsBuilder dataFabricDependencyStats(
            DataFabricDependencyStats dataFabricDependencyStats) {
            this.avgDependentProcessesPerRecordType = dataFabricDependencyStats
                .getAvgDependentProcessesPerRecordType();
            this.maxDependentProcessesPerRecordType = dataFabricDependencyStats
                .getMaxDependentProcessesPerRecordType();
            this.numberOfRecordTypesUsedInAtLeastOneMiningProcess = dataFabricDependencyStats
                .getNumberOfRecordTypesUsedInAtLeastOneMiningProcess();
            return this;
        }

        /**
         * Copies the four data steward figures and follows the same null and overwrite rules as
         * dataFabricDependencyStats.
         */
        public GovernanceMetricsStatsBuilder prodDataStewardStats(ProdDataStewardsStats prodDataStewardsStats) {
            this.totalUniqueProdDataStewards = prodDataStewardsStats.getTotalUniqueProdDataStewards();
            this.totalProdDataStewards = prodDataStewardsStats.getTotalProdDataStewards();
            this.maxProdDataStewardsPerRecordType = prodDataStewardsStats.getMaxProdDataStewardsPerRecordType();
            this.numberOfRecordTypesWithAtLeastOneProdDataSteward = prodDataStewardsStats
                .getNumberOfRecordTypesWithAtLeastOneProdDataSteward();
            return this;
        }

        public GovernanceMetricsStatsBuilder totalProcessHqUsers(int totalProcessHqUsers) {
            this.totalProcessHqUsers = totalProcessHqUsers;
            return this;
        }

        /**
         * Can be called repeatedly. Each call makes a new object from the current values, and
         * later setter calls leave objects already built unchanged.
         */
        public GovernanceMetricsStats build() {
            return new GovernanceMetricsStats(
                totalUniqueProdDataStewards, totalProdDataStewards, maxProdDataStewardsPerRecordType,
                totalDataGovernors, numberOfRecordTypesWithAtLeastOneProdDataSteward,
                avgDependentProcessesPerRecordType, maxDependentProcessesPerRecordType,
                numberOfRecordTypesUsedInAtLeastOneMiningProcess, totalProcessHqUsers);
        }
    }
}
