/*
 * Describes a suggested factor for a directed pair of activities, with a from activity and a to
 * activity, on top of the shared metrics in SuggestedFactor. An instance is built only through
 * SuggestedFollowerFactorBuilder. toMapValue writes the pair under "toActivity" and "fromActivity"
 * beside the shared keys. Direction matters: equality compares each end separately, so swapping
 * the two activities gives a different factor.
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
 * The identity is the ordered pair of fromActivity and toActivity.
 */
public final class SuggestedFollowerFactor extends SuggestedFactor {

    private final static String TO_ACTIVITY_KEY = "toActivity";
    private final static String FROM_ACTIVITY_KEY = "fromActivity";

    private final String toActivity;
    private final String fromActivity;

    /**
     * The constructor takes toActivity before fromActivity, and the builder's build call keeps
     * that order.
     */
    private SuggestedFollowerFactor(String toActivity, String fromActivity, long impactCount, double potentialImprovement, double impactPerOccurrence, double impactScore, Map<String, Value> additionalMetrics) {
        super(impactCount, potentialImprovement, impactPerOccurrence, impactScore, additionalMetrics);
        this.toActivity = toActivity;
        this.fromActivity = fromActivity;
    }

    /**
     * Writes both activity names and then the shared fields, with improvement under
     * "potentialSavings". The long count is narrowed by an (int) cast, so a value such as
     * 2147483648 is written as -2147483648.
     */
    @Override
    public Value<ImmutableDictionary> toMapValue() {
        return FluentImmutableDictionary.create()
                .put(TO_ACTIVITY_KEY, Type.STRING.valueOf(toActivity))
                .put(FROM_ACTIVITY_KEY, Type.STRING.valueOf(fromActivity))
                .put(POTENTIAL_IMPROVEMENT_KEY, Type.DOUBLE.valueOf(getPotentialImprovement()))
                .put(VOLUME_KEY, Type.INTEGER.valueOf((int) getImpactCount()))
                .put(IMPACT_PER_OCCUR_KEY, Type.DOUBLE.valueOf(getImpactPerOccurrence()))
                .put(IMPACT_SCORE_KEY, Type.DOUBLE.valueOf(getImpactScore()))
                .put(METRICS_KEY, Type.MAP.valueOf(ImmutableDictionary.of(getAdditionalMetrics())))
                .toValue();
    }

    /**
     * Requires the exact class, then the base fields, then an end-by-end match: A to B never
     * equals B to A.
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
        SuggestedFollowerFactor that = (SuggestedFollowerFactor) o;
        return Objects.equals(toActivity, that.toActivity) && Objects.equals(fromActivity, that.fromActivity);
    }

    /**
     * Hashes the base hash with both ends in a fixed order, so reversed pairs usually hash
     * differently, which agrees with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), toActivity, fromActivity);
    }

    /**
     * Prints both activity names and the four numbers; additionalMetrics is not included.
     */
    @Override
    public String toString() {
        return "SuggestedFollowerFactor{" +
                "toActivity='" + toActivity + '\'' +
                ", fromActivity='" + fromActivity + '\'' +
                ", impactCount='" + getImpactCount() + '\'' +
                ", potentialImprovement='" + getPotentialImprovement() + '\'' +
                ", impactPerOccurrence='" + getImpactPerOccurrence() + '\'' +
                ", impactScore='" + getImpactScore() + '\'' +
                '}';
    }

    public static SuggestedFollowerFactorBuilder builder() {
        return new SuggestedFollowerFactorBuilder();
    }

    /**
     * Unset names stay null, the numbers start at zero, and additionalMetrics starts as an empty
     * map, so the serialized metrics dictionary is empty unless the setter is called.
     */
    public static final class SuggestedFollowerFactorBuilder {
        private String toActivity;
        private String fromActivity;
        private long impactCount;
        private double potentialImprovement;
        private double impactPerOccurrence;
        private double impactScore;
        private Map<String, Value> additionalMetrics = Collections.emptyMap();

        private SuggestedFollowerFactorBuilder() {
        }

        /**
         * The setters for the two ends are independent; calling them in either order gives the
         * same factor.
         */
        public SuggestedFollowerFactorBuilder toActivity(String toActivity) {
            this.toActivity = toActivity;
            return this;
        }

        public SuggestedFollowerFactorBuilder fromActivity(String fromActivity) {
            this.fromActivity = fromActivity;
            return this;
        }

        public SuggestedFollowerFactorBuilder impactCount(long impactCount) {
            this.impactCount = impactCount;
            return this;
        }

        public SuggestedFollowerFactorBuilder potentialImprovement(double potentialImprovement) {
            this.potentialImprovement = potentialImprovement;
            return this;
        }

        public SuggestedFollowerFactorBuilder impactPerOccurrence(double impactPerOccurrence) {
            this.impactPerOccurrence = impactPerOccurrence;
            return this;
        }

        public SuggestedFollowerFactorBuilder impactScore(double impactScore) {
            this.impactScore = impactScore;
            return this;
        }

        public SuggestedFollowerFactorBuilder additionalMetrics(Map<String, Value> additionalMetrics) {
            this.additionalMetrics = additionalMetrics;
            return this;
        }

        /**
         * Passes the fields positionally, toActivity first, and hands the metrics map on by
         * reference.
         */
        public SuggestedFollowerFactor build() {
            return new SuggestedFollowerFactor(toActivity, fromActivity, impactCount, potentialImprovement, impactPerOccurrence, impactScore, additionalMetrics);
        }
    }
}
