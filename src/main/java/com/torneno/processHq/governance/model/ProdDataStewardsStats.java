/*
 * Holds four integer statistics about production data stewards across record types, and provides a
 * nested builder to assemble them. The constructor is package-private, so code outside this
 * package must call builder(), set the counts it knows, then call build. Instances have no
 * setters, and they compare, hash and print using all four values.
 */
package com.torneno.processHq.governance.model;

import java.util.Objects;

public class ProdDataStewardsStats {

    /**
     * All four fields are final ints. Nothing checks that they are non-negative or consistent with
     * one another, for example that the maximum per record type does not exceed the total.
     */
    private final int totalUniqueProdDataStewards;
    private final int totalProdDataStewards;
    private final int maxProdDataStewardsPerRecordType;
    private final int numberOfRecordTypesWithAtLeastOneProdDataSteward;

    /**
     * Takes the four values in field order with no checks. Because all four are ints, a swapped
     * argument would still compile, so the order at each call site matters.
     */
    ProdDataStewardsStats(
            int totalUniqueProdDataStewards,
            int totalProdDataStewards,
            int maxProdDataStewardsPerRecordType,
            int numberOfRecordTypesWithAtLeastOneProdDataSteward) {
        this.totalUniqueProdDataStewards = totalUniqueProdDataStewards;
        this.totalProdDataStewards = totalProdDataStewards;
        this.maxProdDataStewardsPerRecordType = maxProdDataStewardsPerRecordType;
        this.numberOfRecordTypesWithAtLeastOneProdDataSteward = numberOfRecordTypesWithAtLeastOneProdDataSteward;
    }

    /**
     * Returns a fresh builder on each call, so callers never share one through this method.
     */
    public static ProdDataStewardsStatsBuilder builder() {
        return new ProdDataStewardsStatsBuilder();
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

    public int getNumberOfRecordTypesWithAtLeastOneProdDataSteward() {
        return numberOfRecordTypesWithAtLeastOneProdDataSteward;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProdDataStewardsStats that = (ProdDataStewardsStats) o;
        // Compares all four values as plain ints; hashCode below uses the same four, which keeps
        // the two consistent.
        return totalUniqueProdDataStewards == that.totalUniqueProdDataStewards
                && totalProdDataStewards == that.totalProdDataStewards
                && maxProdDataStewardsPerRecordType == that.maxProdDataStewardsPerRecordType
                && numberOfRecordTypesWithAtLeastOneProdDataSteward == that.numberOfRecordTypesWithAtLeastOneProdDataSteward;
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                totalUniqueProdDataStewards,
                totalProdDataStewards,
                maxProdDataStewardsPerRecordType,
                numberOfRecordTypesWithAtLeastOneProdDataSteward
        );
    }

    @Override
    public String toString() {
        return "ProdDataStewardsStats ["
                + "totalUniqueProdDataStewards=" + totalUniqueProdDataStewards
                + ", totalProdDataStewards=" + totalProdDataStewards
                + ", maxProdDataStewardsPerRecordType=" + maxProdDataStewardsPerRecordType
                + ", numberOfRecordTypesWithAtLeastOneProdDataSteward="
                + numberOfRecordTypesWithAtLeastOneProdDataSteward
                + "]";
    }

    /**
     * Mutable collector for the four counts. Any setter that is not called leaves its field at
     * Java's default of 0, so build never fails and an unset count reads as zero.
     */
    public static class ProdDataStewardsStatsBuilder {
        private int totalUniqueProdDataStewards;
        private int totalProdDataStewards;
        private int maxProdDataStewardsPerRecordType;
        private int numberOfRecordTypesWithAtLeastOneProdDataSteward;

        public ProdDataStewardsStatsBuilder() {
        }

        public ProdDataStewardsStatsBuilder totalUniqueProdDataStewards(final int totalUniqueProdDataStewards) {
            this.totalUniqueProdDataStewards = totalUniqueProdDataStewards;
            return this;
        }

        public ProdDataStewardsStatsBuilder totalProdDataStewards(final int totalProdDataStewards) {
            this.totalProdDataStewards = totalProdDataStewards;
            return this;
        }

        public ProdDataStewardsStatsBuilder maxProdDataStewardsPerRecordType(final int maxProdDataStewardsPerRecordType) {
            this.maxProdDataStewardsPerRecordType = maxProdDataStewardsPerRecordType;
            return this;
        }

        public ProdDataStewardsStatsBuilder numberOfRecordTypesWithAtLeastOneProdDataSteward(final int numberOfRecordTypesWithAtLeastOneProdDataSteward) {
            this.numberOfRecordTypesWithAtLeastOneProdDataSteward = numberOfRecordTypesWithAtLeastOneProdDataSteward;
            return this;
        }

        /**
         * Copies the current values into a new immutable stats object. The builder can be reused,
         * and later changes do not reach objects already built.
         */
        public ProdDataStewardsStats build() {
            return new ProdDataStewardsStats(
                    totalUniqueProdDataStewards,
                    totalProdDataStewards,
                    maxProdDataStewardsPerRecordType,
                    numberOfRecordTypesWithAtLeastOneProdDataSteward
            );
        }
    }
}
