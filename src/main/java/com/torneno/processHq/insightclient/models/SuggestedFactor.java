/*
 * Holds the count, improvement, per-occurrence impact, impact score and extra metrics shared by
 * every suggested factor kind. Subclasses pass these to the constructor and add their own
 * identifying fields. Each subclass implements toMapValue using the key constants here. equals and
 * hashCode cover only these shared fields; subclasses call them first and then compare their own
 * fields.
 */
package com.torneno.processHq.insightclient.models;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;

import java.util.Map;
import java.util.Objects;

public abstract class SuggestedFactor {

    /**
     * The improvement value is written under the key string "potentialSavings" in every subclass
     * dictionary.
     */
    public static final String POTENTIAL_IMPROVEMENT_KEY = "potentialSavings";
    public static final String VOLUME_KEY = "volume";
    public static final String IMPACT_PER_OCCUR_KEY = "impactPerOccurrence";
    public static final String IMPACT_SCORE_KEY = "impactScore";
    public static final String METRICS_KEY = "additionalMetrics";

    private final double potentialImprovement;
    private final long impactCount;
    private final double impactPerOccurrence;
    private final double impactScore;
    private final Map<String, Value> additionalMetrics;

    /**
     * Each subclass writes its identifying keys together with the shared keys defined above.
     */
    public abstract Value<ImmutableDictionary> toMapValue();

    public SuggestedFactor(long impactCount, double potentialImprovement, double impactPerOccurrence, double impactScore, Map<String, Value> additionalMetrics) {
        this.potentialImprovement = potentialImprovement;
        this.impactCount = impactCount;
        this.impactPerOccurrence = impactPerOccurrence;
        this.impactScore = impactScore;
        this.additionalMetrics = additionalMetrics;
    }

    /**
     * Doubles are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0. The
     * getClass check keeps factors of different subclasses unequal even when their numbers match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SuggestedFactor that = (SuggestedFactor) o;
        return Double.compare(potentialImprovement, that.potentialImprovement) == 0 && impactCount == that.impactCount
                && Double.compare(impactPerOccurrence, that.impactPerOccurrence) == 0
                && Double.compare(impactScore, that.impactScore) == 0 && Objects.equals(additionalMetrics, that.additionalMetrics);
    }

    @Override
    public int hashCode() {
        return Objects.hash(potentialImprovement, impactCount, impactPerOccurrence, impactScore, additionalMetrics);
    }

    public double getPotentialImprovement() {
        return potentialImprovement;
    }

    public long getImpactCount() {
        return impactCount;
    }

    public double getImpactPerOccurrence() {
        return impactPerOccurrence;
    }

    public double getImpactScore() {
        return impactScore;
    }

    /**
     * Returns the stored map itself, not a copy.
     */
    public Map<String, Value> getAdditionalMetrics() {
        return additionalMetrics;
    }
}
