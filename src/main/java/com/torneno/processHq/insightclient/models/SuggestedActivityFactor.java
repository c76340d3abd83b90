/*
 * Describes a suggested factor tied to a single activity name, on top of the shared metrics kept
 * by SuggestedFactor. An instance is built only through SuggestedActivityFactorBuilder. toMapValue
 * writes the activity under "activity" next to the shared keys. equals and hashCode extend the
 * base checks with the activity, while toString leaves out the additional metrics.
 */
package com.torneno.processHq.insightclient.models;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentImmutableDictionary;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

/**
 * The activity name is the only field added to the shared metrics.
 */
public final class SuggestedActivityFactor extends SuggestedFactor {

    private final static String ACTIVITY_KEY = "activity";

    private final String activity;

    private SuggestedActivityFactor(String activity, long impactCount, double potentialImprovement, double impactPerOccurrence, double impactScore, Map<String, Value> additionalMetrics) {
        super(impactCount, potentialImprovement, impactPerOccurrence, impactScore, additionalMetrics);
        this.activity = activity;
    }

    /**
     * Writes the activity and the shared fields under keys from SuggestedFactor, so the
     * improvement value is stored under "potentialSavings". The (int) cast keeps only the low 32
     * bits of the count, so a count of 2147483648 is written as -2147483648.
     */
    @Override
    public Value<ImmutableDictionary> toMapValue() {
        return FluentImmutableDictionary.create()
                .put(ACTIVITY_KEY, Type.STRING.valueOf(activity))
                .put(POTENTIAL_IMPROVEMENT_KEY, Type.DOUBLE.valueOf(getPotentialImprovement()))
                .put(VOLUME_KEY, Type.INTEGER.valueOf((int) getImpactCount()))
                .put(IMPACT_PER_OCCUR_KEY, Type.DOUBLE.valueOf(getImpactPerOccurrence()))
                .put(IMPACT_SCORE_KEY, Type.DOUBLE.valueOf(getImpactScore()))
                .put(METRICS_KEY, Type.MAP.valueOf(ImmutableDictionary.of(getAdditionalMetrics())))
                .toValue();
    }

    /**
     * Requires the exact same class, then lets super.equals compare the numbers and metrics map,
     * then compares activity names with null-safe equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        SuggestedActivityFactor that = (SuggestedActivityFactor) o;
        return Objects.equals(activity, that.activity);
    }

    /**
     * Folds the base hash together with the activity so that objects equal under equals hash
     * alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), activity);
    }

    /**
     * additionalMetrics is left out, so two factors that differ only in their metrics print the
     * same text.
     */
    @Override
    public String toString() {
        return "SuggestedActivityFactor{" +
                "activity='" + activity + '\'' +
                ", impactCount='" + getImpactCount() + '\'' +
                ", potentialImprovement='" + getPotentialImprovement() + '\'' +
                ", impactPerOccurrence='" + getImpactPerOccurrence() + '\'' +
                ", impactScore='" + getImpactScore() + '\'' +
                '}';
    }

    public static SuggestedActivityFactorBuilder builder() {
        return new SuggestedActivityFactorBuilder();
    }

    /**
     * Count and scores default to zero and additionalMetrics defaults to an empty map. A factor
     * built without those setters therefore serializes zeros and an empty metrics dictionary.
     */
    public static final class SuggestedActivityFactorBuilder {
        private String activity;
        private long impactCount;
        private double potentialImprovement;
        private double impactPerOccurrence;
        private double impactScore;
        private Map<String, Value> additionalMetrics = Collections.emptyMap();

        private SuggestedActivityFactorBuilder() {
        }

        public SuggestedActivityFactorBuilder activity(String activity) {
            this.activity = activity;
            return this;
        }

        public SuggestedActivityFactorBuilder impactCount(long impactCount) {
            this.impactCount = impactCount;
            return this;
        }

        public SuggestedActivityFactorBuilder potentialImprovement(double potentialImprovement) {
            this.potentialImprovement = potentialImprovement;
            return this;
        }

        public SuggestedActivityFactorBuilder impactPerOccurrence(double impactPerOccurrence) {
            this.impactPerOccurrence = impactPerOccurrence;
            return this;
        }

        public SuggestedActivityFactorBuilder impactScore(double impactScore) {
            this.impactScore = impactScore;
            return this;
        }

        public SuggestedActivityFactorBuilder additionalMetrics(Map<String, Value> additionalMetrics) {
            this.additionalMetrics = additionalMetrics;
            return this;
        }

        /**
         * Passes every field unchanged; the metrics map reaches the base class by reference.
         */
        public SuggestedActivityFactor build() {
            return new SuggestedActivityFactor(activity, impactCount, potentialImprovement, impactPerOccurrence, impactScore, additionalMetrics);
        }
    }
}
