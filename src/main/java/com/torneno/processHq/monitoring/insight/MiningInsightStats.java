/*
 * Holds one fixed set of figures about mining insights: investigation and insight totals, minimum,
 * maximum and average values for savings, factors, impact days and comments, five comment-count
 * buckets, and four lists of metric entries. Values come in only through the nested builder:
 * getBuilder returns an empty builder, chained setters fill its mutable fields, and build copies
 * them into a new instance whose fields are all final. No figure is computed or checked here; each
 * value is stored as given and read back through getters, toString, equals and hashCode. A field
 * the caller never sets stays 0, 0.0 or null.
 */
package com.torneno.processHq.monitoring.insight;

import java.util.List;
import java.util.Objects;

/**
 * Declared final, so no subclass can add state; together with the getClass test in equals, only
 * two MiningInsightStats instances can ever compare equal.
 */
public final class MiningInsightStats {
    /**
     * Each field is final and set once by the private constructor from the builder, so the scalar
     * figures cannot change after build returns.
     */
    private final long numInvestigationsTotal;
    private final double averagePotentialSavings;
    /**
     * Minimum, maximum and average are separate inputs; nothing here derives one from another or
     * checks that minimum is not above maximum.
     */
    private final double minimumPotentialSavings;
    private final double maximumPotentialSavings;
    private final long numberOfInsights;
    private final long savedFindingsCount;
    private final double averageNumberOfFactorsInInsight;
    private final long minimumNumberOfFactorsInInsight;
    private final long maximumNumberOfFactorsInInsight;
    /**
     * The three impact-day figures are doubles, so they can hold fractional days, unlike the long
     * counts around them.
     */
    private final double maximumImpactDaysForCycleTimeInsight;
    private final double minimumImpactDaysForCycleTimeInsight;
    private final double averageImpactDaysForCycleTimeInsight;
    private final double averageNumberOfCommentsOnInsight;
    private final long minimumNumberOfCommentsOnInsight;
    private final long maximumNumberOfCommentsOnInsight;
    /**
     * The five bucket counts are stored exactly as set; nothing here sums them or compares them
     * with numberOfInsights, so their total can differ from it.
     */
    private final long numberOfInsightsWith1to5Comments;
    private final long numberOfInsightsWith6to10Comments;
    private final long numberOfInsightsWith11to15Comments;
    private final long numberOfInsightsWith16to20Comments;
    private final long numberOfInsightsWithOver20Comments;
    /**
     * These four list fields keep the very list object handed to the builder, with no copy or
     * wrapping, so a change made later through the caller's reference shows up here and in equals,
     * hashCode and toString.
     */
    private final List<Object> miningInsightOrphanedInsightsMetricsData;
    private final List<Object> miningInsightSavedInsightsMetricsData;
    private final List<Object> miningInsightFindingsMetricsData;
    private final List<Object>  miningInsightPotentialImprovementsMetricsData;

    /**
     * Private, so build is the only way to create an instance. Every final field must be assigned
     * exactly once here; a new field needs a builder field, a setter, a line here, and entries in
     * toString, equals and hashCode.
     */
    private MiningInsightStats(MiningInsightStatsBuilder miningInsightStatsBuilder) {
        this.numInvestigationsTotal = miningInsightStatsBuilder.numInvestigationsTotal;
        this.averagePotentialSavings = miningInsightStatsBuilder.averagePotentialSavings;
        this.minimumPotentialSavings = miningInsightStatsBuilder.minimumPotentialSavings;
        this.maximumPotentialSavings = miningInsightStatsBuilder.maximumPotentialSavings;
        this.numberOfInsights = miningInsightStatsBuilder.numberOfInsights;
        this.savedFindingsCount = miningInsightStatsBuilder.savedFindingsCount;
        this.averageNumberOfFactorsInInsight = miningInsightStatsBuilder.averageNumberOfFactorsInInsight;
        this.minimumNumberOfFactorsInInsight = miningInsightStatsBuilder.minimumNumberOfFactorsInInsight;
        this.maximumNumberOfFactorsInInsight = miningInsightStatsBuilder.maximumNumberOfFactorsInInsight;
        this.maximumImpactDaysForCycleTimeInsight = miningInsightStatsBuilder.maximumImpactDaysForCycleTimeInsight;
        this.minimumImpactDaysForCycleTimeInsight = miningInsightStatsBuilder.minimumImpactDaysForCycleTimeInsight;
        this.averageImpactDaysForCycleTimeInsight = miningInsightStatsBuilder.averageImpactDaysForCycleTimeInsight;
        this.averageNumberOfCommentsOnInsight = miningInsightStatsBuilder.averageNumberOfCommentsOnInsight;
        this.minimumNumberOfCommentsOnInsight = miningInsightStatsBuilder.minimumNumberOfCommentsOnInsight;
        this.maximumNumberOfCommentsOnInsight = miningInsightStatsBuilder.maximumNumberOfCommentsOnInsight;
        this.numberOfInsightsWith1to5Comments = miningInsightStatsBuilder.numberOfInsightsWith1to5Comments;
        this.numberOfInsightsWith6to10Comments = miningInsightStatsBuilder.numberOfInsightsWith6to10Comments;
        this.numberOfInsightsWith11to15Comments = miningInsightStatsBuilder.numberOfInsightsWith11to15Comments;
        this.numberOfInsightsWith16to20Comments = miningInsightStatsBuilder.numberOfInsightsWith16to20Comments;
        this.numberOfInsightsWithOver20Comments = miningInsightStatsBuilder.numberOfInsightsWithOver20Comments;
        // The lists are assigned in a different order from their declaration; order has no effect
        // because each assignment reads a different builder field.
        this.miningInsightSavedInsightsMetricsData = miningInsightStatsBuilder.miningInsightSavedInsightsMetricsData;
        this.miningInsightOrphanedInsightsMetricsData = miningInsightStatsBuilder.miningInsightOrphanedInsightsMetricsData;
        this.miningInsightFindingsMetricsData = miningInsightStatsBuilder.miningInsightFindingsMetricsData;
        this.miningInsightPotentialImprovementsMetricsData = miningInsightStatsBuilder.miningInsightPotentialImprovementsMetricsData;
    }

    /**
     * Builds the text from every field in declaration order; a list that was never set prints as
     * null, and a set list prints through its own toString.
     */
    @Override
    public String toString() {
        // Doubles print in Java's default form, so a value of 3.0 shows as 3.0 and an unset one as
        // 0.0.
        return "MiningInsightStats{" +
                "numInvestigationsTotal=" + numInvestigationsTotal +
                ", averagePotentialSavings=" + averagePotentialSavings +
                ", minimumPotentialSavings=" + minimumPotentialSavings +
                ", maximumPotentialSavings=" + maximumPotentialSavings +
                ", numberOfInsights=" + numberOfInsights +
                ", savedFindingsCount=" + savedFindingsCount +
                ", averageNumberOfFactorsInInsight=" + averageNumberOfFactorsInInsight +
                ", minimumNumberOfFactorsInInsight=" + minimumNumberOfFactorsInInsight +
                ", maximumNumberOfFactorsInInsight=" + maximumNumberOfFactorsInInsight +
                ", maximumImpactDaysForCycleTimeInsight=" + maximumImpactDaysForCycleTimeInsight +
                ", minimumImpactDaysForCycleTimeInsight=" + minimumImpactDaysForCycleTimeInsight +
                ", averageImpactDaysForCycleTimeInsight=" + averageImpactDaysForCycleTimeInsight +
                ", averageNumberOfCommentsOnInsight=" + averageNumberOfCommentsOnInsight +
                ", minimumNumberOfCommentsOnInsight=" + minimumNumberOfCommentsOnInsight +
                ", maximumNumberOfCommentsOnInsight=" + maximumNumberOfCommentsOnInsight +
                ", numberOfInsightsWith1to5Comments=" + numberOfInsightsWith1to5Comments +
                ", numberOfInsightsWith6to10Comments=" + numberOfInsightsWith6to10Comments +
                ", numberOfInsightsWith11to15Comments=" + numberOfInsightsWith11to15Comments +
                ", numberOfInsightsWith16to20Comments=" + numberOfInsightsWith16to20Comments +
                ", numberOfInsightsWithOver20Comments=" + numberOfInsightsWithOver20Comments +
                ", miningInsightOrphanedInsightsMetricsData=" + miningInsightOrphanedInsightsMetricsData +
                ", miningInsightSavedInsightsMetricsData=" + miningInsightSavedInsightsMetricsData +
                ", miningInsightFindingsMetricsData=" + miningInsightFindingsMetricsData +
                ", miningInsightPotentialImprovementsMetricsData=" + miningInsightPotentialImprovementsMetricsData +
                '}';
    }

    /**
     * Compares all twenty-four fields; a change here must be matched in hashCode so that equal
     * objects keep equal hashes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means an object of any other class, even one holding the
        // same numbers, is never equal.
        if (o == null || getClass() != o.getClass()) return false;
        MiningInsightStats that = (MiningInsightStats) o;
        // Doubles go through Double.compare rather than ==, so two NaN averages count as equal
        // while 0.0 and -0.0 count as different; for example averagePotentialSavings NaN on both
        // sides still matches. Lists go through Objects.equals: two null lists match, a null and a
        // non-null list do not, and two non-null lists match only when their elements are equal in
        // the same order.
        return numInvestigationsTotal == that.numInvestigationsTotal && Double.compare(averagePotentialSavings, that.averagePotentialSavings) == 0 && Double.compare(minimumPotentialSavings, that.minimumPotentialSavings) == 0 && Double.compare(maximumPotentialSavings, that.maximumPotentialSavings) == 0 && numberOfInsights == that.numberOfInsights && savedFindingsCount == that.savedFindingsCount && Double.compare(averageNumberOfFactorsInInsight, that.averageNumberOfFactorsInInsight) == 0 && minimumNumberOfFactorsInInsight == that.minimumNumberOfFactorsInInsight && maximumNumberOfFactorsInInsight == that.maximumNumberOfFactorsInInsight && Double.compare(maximumImpactDaysForCycleTimeInsight, that.maximumImpactDaysForCycleTimeInsight) == 0 && Double.compare(minimumImpactDaysForCycleTimeInsight, that.minimumImpactDaysForCycleTimeInsight) == 0 && Double.compare(averageImpactDaysForCycleTimeInsight, that.averageImpactDaysForCycleTimeInsight) == 0 && Double.compare(averageNumberOfCommentsOnInsight, that.averageNumberOfCommentsOnInsight) == 0 && minimumNumberOfCommentsOnInsight == that.minimumNumberOfCommentsOnInsight && maximumNumberOfCommentsOnInsight == that.maximumNumberOfCommentsOnInsight && numberOfInsightsWith1to5Comments == that.numberOfInsightsWith1to5Comments && numberOfInsightsWith6to10Comments == that.numberOfInsightsWith6to10Comments && numberOfInsightsWith11to15Comments == that.numberOfInsightsWith11to15Comments && numberOfInsightsWith16to20Comments == that.numberOfInsightsWith16to20Comments && numberOfInsightsWithOver20Comments == that.numberOfInsightsWithOver20Comments && Objects.equals(miningInsightOrphanedInsightsMetricsData, that.miningInsightOrphanedInsightsMetricsData) && Objects.equals(miningInsightSavedInsightsMetricsData, that.miningInsightSavedInsightsMetricsData) && Objects.equals(miningInsightFindingsMetricsData, that.miningInsightFindingsMetricsData) && Objects.equals(miningInsightPotentialImprovementsMetricsData, that.miningInsightPotentialImprovementsMetricsData);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes each value into one array and combines their hashes in the order
        // listed. Double.hashCode rests on the same bit pattern that Double.compare uses, so the
        // NaN and negative-zero cases stay consistent with equals; a null list contributes zero.
        return Objects.hash(numInvestigationsTotal, averagePotentialSavings, minimumPotentialSavings, maximumPotentialSavings, numberOfInsights, savedFindingsCount, averageNumberOfFactorsInInsight, minimumNumberOfFactorsInInsight, maximumNumberOfFactorsInInsight, maximumImpactDaysForCycleTimeInsight, minimumImpactDaysForCycleTimeInsight, averageImpactDaysForCycleTimeInsight, averageNumberOfCommentsOnInsight, minimumNumberOfCommentsOnInsight, maximumNumberOfCommentsOnInsight, numberOfInsightsWith1to5Comments, numberOfInsightsWith6to10Comments, numberOfInsightsWith11to15Comments, numberOfInsightsWith16to20Comments, numberOfInsightsWithOver20Comments, miningInsightOrphanedInsightsMetricsData, miningInsightSavedInsightsMetricsData, miningInsightFindingsMetricsData, miningInsightPotentialImprovementsMetricsData);
    }

    /**
     * Each call returns a fresh builder with all fields at their defaults, so separate builders
     * share no state.
     */
    public static MiningInsightStatsBuilder getBuilder() {
        return new MiningInsightStats.MiningInsightStatsBuilder();
    }

    /**
     * The getters return stored values only; none recomputes a figure from the others.
     */
    public long getNumInvestigationsTotal() {
        return numInvestigationsTotal;
    }

    public double getAveragePotentialSavings() {
        return averagePotentialSavings;
    }

    public double getMinimumPotentialSavings() {
        return minimumPotentialSavings;
    }

    public double getMaximumPotentialSavings() {
        return maximumPotentialSavings;
    }

    public long getNumberOfInsights() {
        return numberOfInsights;
    }

    public long getSavedFindingsCount() {
        return savedFindingsCount;
    }

    public double getAverageNumberOfFactorsInInsight() {
        return averageNumberOfFactorsInInsight;
    }

    public long getMinimumNumberOfFactorsInInsight() {
        return minimumNumberOfFactorsInInsight;
    }

    public long getMaximumNumberOfFactorsInInsight() {
        return maximumNumberOfFactorsInInsight;
    }

    public double getMaximumImpactDaysForCycleTimeInsight() {
        return maximumImpactDaysForCycleTimeInsight;
    }

    public double getMinimumImpactDaysForCycleTimeInsight() {
        return minimumImpactDaysForCycleTimeInsight;
    }

    public double getAverageImpactDaysForCycleTimeInsight() {
        return averageImpactDaysForCycleTimeInsight;
    }

    public double getAverageNumberOfCommentsOnInsight() {
        return averageNumberOfCommentsOnInsight;
    }

    public long getMinimumNumberOfCommentsOnInsight() {
        return minimumNumberOfCommentsOnInsight;
    }

    public long getMaximumNumberOfCommentsOnInsight() {
        return maximumNumberOfCommentsOnInsight;
    }

    public long getNumberOfInsightsWith1to5Comments() {
        return numberOfInsightsWith1to5Comments;
    }

    public long getNumberOfInsightsWith6to10Comments() {
        return numberOfInsightsWith6to10Comments;
    }

    public long getNumberOfInsightsWith11to15Comments() {
        return numberOfInsightsWith11to15Comments;
    }

    public long getNumberOfInsightsWith16to20Comments() {
        return numberOfInsightsWith16to20Comments;
    }

    public long getNumberOfInsightsWithOver20Comments() {
        return numberOfInsightsWithOver20Comments;
    }

    /**
     * Returns the stored list reference itself, so a caller that changes the returned list changes
     * this object's contents and hash.
     */
    public List<Object> getMiningInsightOrphanedInsightsMetricsData() {
        return miningInsightOrphanedInsightsMetricsData;
    }

    public List<Object> getMiningInsightSavedInsightsMetricsData() {
        return miningInsightSavedInsightsMetricsData;
    }

    public List<Object> getMiningInsightFindingsMetricsData() {
        return miningInsightFindingsMetricsData;
    }

    public List<Object> getMiningInsightPotentialImprovementsMetricsData() {
        return miningInsightPotentialImprovementsMetricsData;
    }

    /**
     * Mutable holder for the values before an instance exists; the setters return the builder
     * itself so calls can be chained, and the order of calls does not matter.
     */
    public static final class MiningInsightStatsBuilder {
        /**
         * Primitive fields start at 0 or 0.0 and list fields at null, which is what build stores
         * for anything not set.
         */
        private long numInvestigationsTotal;
        private double averagePotentialSavings;
        private double minimumPotentialSavings;
        private double maximumPotentialSavings;
        private long numberOfInsights;
        private long savedFindingsCount;
        private double averageNumberOfFactorsInInsight;
        private long minimumNumberOfFactorsInInsight;
        private long maximumNumberOfFactorsInInsight;
        private double maximumImpactDaysForCycleTimeInsight;
        private double minimumImpactDaysForCycleTimeInsight;
        private double averageImpactDaysForCycleTimeInsight;
        private double averageNumberOfCommentsOnInsight;
        private long minimumNumberOfCommentsOnInsight;
        private long maximumNumberOfCommentsOnInsight;
        private long numberOfInsightsWith1to5Comments;
        private long numberOfInsightsWith6to10Comments;
        private long numberOfInsightsWith11to15Comments;
        private long numberOfInsightsWith16to20Comments;
        private long numberOfInsightsWithOver20Comments;
        /**
         * The list fields are also held by reference, so the same list ends up shared by the
         * builder, every instance it builds, and the caller.
         */
        private List<Object> miningInsightOrphanedInsightsMetricsData;
        private List<Object> miningInsightSavedInsightsMetricsData;
        private List<Object> miningInsightFindingsMetricsData;
        private List<Object> miningInsightPotentialImprovementsMetricsData;

        /**
         * Private, so instances are only reached through getBuilder.
         */
        private MiningInsightStatsBuilder() {}

        /**
         * No setter validates its argument; negative counts, NaN or infinite doubles and null
         * lists are all accepted and stored.
         */
        public MiningInsightStats.MiningInsightStatsBuilder setNumInvestigationsTotal(long numInvestigationsTotal) {
            this.numInvestigationsTotal = numInvestigationsTotal;
            return this;
        }

        /**
         * Calling a setter twice keeps only the last value, since each call overwrites the field.
         */
        public MiningInsightStats.MiningInsightStatsBuilder setAveragePotentialSavings(double averagePotentialSavings) {
            this.averagePotentialSavings = averagePotentialSavings;
            return this;
        }

        public MiningInsightStats.MiningInsightStatsBuilder setMinimumPotentialSavings(double minimumPotentialSavings) {
            this.minimumPotentialSavings = minimumPotentialSavings;
            return this;
        }

        public MiningInsightStats.MiningInsightStatsBuilder setMaximumPotentialSavings(double maximumPotentialSavings) {
            this.maximumPotentialSavings = maximumPotentialSavings;
            return this;
        }

        public MiningInsightStats.MiningInsightStatsBuilder setNumberOfInsights(long numberOfInsights) {
            this.numberOfInsights = numberOfInsights;
            return this;
        }

        public MiningInsightStats.MiningInsightStatsBuilder setSavedFindingsCount(long savedFindingsCount) {
            this.savedFindingsCount = savedFindingsCount;
            return this;
        }

        public MiningInsightStats.MiningInsightStatsBuilder setAverageNumberOfFactorsInInsight(double averageNumberOfFactorsInInsight) {
            this.averageNumberOfFactorsInInsight = averageNumberOfFactorsInInsight;
            return this;
        }

        public MiningInsightStats.MiningInsightStatsBuilder setMinimumNumberOfFactorsInInsight(long minimumNumberOfFactorsInInsight) {
            this.minimumNumberOfFactorsInInsight = minimumNumberOfFactorsInInsight;
            return this;
        }

        public MiningInsightStats.MiningInsightStatsBuilder setMaximumNumberOfFactorsInInsight(long maximumNumberOfFactorsInInsight) {
            this.maximumNumberOfFactorsInInsight = maximumNumberOfFactorsInInsight;
            return this;
        }

        public MiningInsightStats.MiningInsightStatsBuilder setMaximumImpactDaysForCycleTimeInsight(double maximumImpactDaysForCycleTimeInsight) {
            this.maximumImpactDaysForCycleTimeInsight = maximumImpactDaysForCycleTimeInsight;
            return this;
        }

        public MiningInsightStats.MiningInsightStatsBuilder setMinimumImpactDaysForCycleTimeInsight(double minimumImpactDaysForCycleTimeInsight) {
            this.minimumImpactDaysForCycleTimeInsight = minimumImpactDaysForCycleTimeInsight;
            return this;
        }

        public MiningInsightStats.MiningInsightStatsBuilder setAverageImpactDaysForCycleTimeInsight(double averageImpactDaysForCycleTimeInsight) {
            this.averageImpactDaysForCycleTimeInsight = averageImpactDaysForCycleTimeInsight;
            return this;
        }

        public MiningInsightStats.MiningInsightStatsBuilder setAverageNumberOfCommentsOnInsight(double averageNumberOfCommentsOnInsight) {
            this.averageNumberOfCommentsOnInsight = averageNumberOfCommentsOnInsight;
            return this;
        }

        public MiningInsightStats.MiningInsightStatsBuilder setMinimumNumberOfCommentsOnInsight(long minimumNumberOfCommentsOnInsight) {
            this.minimumNumberOfCommentsOnInsight = minimumNumberOfCommentsOnInsight;
            return this;
        }

        public MiningInsightStats.MiningInsightStatsBuilder setMaximumNumberOfCommentsOnInsight(long maximumNumberOfCommentsOnInsight) {
            this.maximumNumberOfCommentsOnInsight = maximumNumberOfCommentsOnInsight;
            return this;
        }

        /**
         * Setting a bucket count does not change any other field; for example setting 3 here while
         * numberOfInsights stays 0 builds without error.
         */
        public MiningInsightStats.MiningInsightStatsBuilder setNumberOfInsightsWith1to5Comments(long numberOfInsightsWith1to5Comments) {
            this.numberOfInsightsWith1to5Comments = numberOfInsightsWith1to5Comments;
            return this;
        }

        public MiningInsightStats.MiningInsightStatsBuilder setNumberOfInsightsWith6to10Comments(long numberOfInsightsWith6to10Comments) {
            this.numberOfInsightsWith6to10Comments = numberOfInsightsWith6to10Comments;
            return this;
        }

        public MiningInsightStats.MiningInsightStatsBuilder setNumberOfInsightsWith11to15Comments(long numberOfInsightsWith11to15Comments) {
            this.numberOfInsightsWith11to15Comments = numberOfInsightsWith11to15Comments;
            return this;
        }

        public MiningInsightStats.MiningInsightStatsBuilder setNumberOfInsightsWith16to20Comments(long numberOfInsightsWith16to20Comments) {
            this.numberOfInsightsWith16to20Comments = numberOfInsightsWith16to20Comments;
            return this;
        }

        public MiningInsightStats.MiningInsightStatsBuilder setNumberOfInsightsWithOver20Comments(long numberOfInsightsWithOver20Comments) {
            this.numberOfInsightsWithOver20Comments = numberOfInsightsWithOver20Comments;
            return this;
        }

        /**
         * These four list setters return the short type name rather than the qualified one used
         * above; both name the same nested class, so chaining works across them.
         */
        public MiningInsightStatsBuilder setMiningInsightSavedInsightsMetricsData(List<Object> miningInsightSavedInsightsMetricsData) {
            this.miningInsightSavedInsightsMetricsData = miningInsightSavedInsightsMetricsData;
            return this;
        }

        /**
         * Passing null is allowed; the built object then holds null, prints null and matches only
         * another null in equals.
         */
        public MiningInsightStatsBuilder setMiningInsightOrphanedInsightsMetricsData(List<Object> miningInsightOrphanedInsightsMetricsData) {
            this.miningInsightOrphanedInsightsMetricsData = miningInsightOrphanedInsightsMetricsData;
            return this;
        }

        public MiningInsightStatsBuilder setMiningInsightFindingsMetricsData(List<Object> miningInsightFindingsMetricsData) {
            this.miningInsightFindingsMetricsData = miningInsightFindingsMetricsData;
            return this;
        }

        public MiningInsightStatsBuilder setMiningInsightPotentialImprovementsMetricsData(List<Object> miningInsightPotentialImprovementsMetricsData) {
            this.miningInsightPotentialImprovementsMetricsData = miningInsightPotentialImprovementsMetricsData;
            return this;
        }

        /**
         * Copies the builder's current values into a new instance through the private constructor.
         * The builder stays usable afterwards: later setter calls change only instances built
         * after them for scalar fields, while any list already passed in remains shared with
         * earlier instances.
         */
        public MiningInsightStats build() {
            return new MiningInsightStats(this);
        }
    }
}
