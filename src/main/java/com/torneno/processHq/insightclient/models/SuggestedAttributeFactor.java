/*
 * Describes a suggested factor identified by an attribute name paired with one of its values, on
 * top of the shared metrics in SuggestedFactor. An instance is built only through
 * SuggestedAttributeFactorBuilder. toMapValue writes the pair under "attributeName" and
 * "attributeValue" beside the shared keys. Equality needs both parts of the pair to match as well
 * as the base fields.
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
 * The identity is the pair of attributeName and attributeValue; the same value under a different
 * name is a different factor.
 */
public final class SuggestedAttributeFactor extends SuggestedFactor {

    private final static String ATTRIBUTE_NAME_KEY = "attributeName";
    private final static String ATTRIBUTE_VALUE_KEY = "attributeValue";

    private final String attributeName;
    private final String attributeValue;

    /**
     * The shared metrics go to the base constructor first, and then the attribute pair is stored.
     */
    private SuggestedAttributeFactor(String attributeName, String attributeValue, long impactCount, double potentialImprovement, double impactPerOccurrence, double impactScore, Map<String, Value> additionalMetrics) {
        super(impactCount, potentialImprovement, impactPerOccurrence, impactScore, additionalMetrics);
        this.attributeName = attributeName;
        this.attributeValue = attributeValue;
    }

    /**
     * Writes the attribute pair and then the shared fields, with improvement under
     * "potentialSavings". The count goes through an (int) cast, so counts above 2147483647 wrap to
     * negative numbers; for example, 2147483648 becomes -2147483648.
     */
    @Override
    public Value<ImmutableDictionary> toMapValue() {
        return FluentImmutableDictionary.create()
                .put(ATTRIBUTE_NAME_KEY, Type.STRING.valueOf(attributeName))
                .put(ATTRIBUTE_VALUE_KEY, Type.STRING.valueOf(attributeValue))
                .put(VOLUME_KEY, Type.INTEGER.valueOf((int) getImpactCount()))
                .put(IMPACT_PER_OCCUR_KEY, Type.DOUBLE.valueOf(getImpactPerOccurrence()))
                .put(POTENTIAL_IMPROVEMENT_KEY, Type.DOUBLE.valueOf(getPotentialImprovement()))
                .put(IMPACT_SCORE_KEY, Type.DOUBLE.valueOf(getImpactScore()))
                .put(METRICS_KEY, Type.MAP.valueOf(ImmutableDictionary.of(getAdditionalMetrics())))
                .toValue();
    }

    /**
     * Requires the exact same class and passing base checks, and then both the attribute name and
     * the attribute value must match under null-safe equality.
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
        SuggestedAttributeFactor that = (SuggestedAttributeFactor) o;
        return Objects.equals(attributeName, that.attributeName)
                && Objects.equals(attributeValue, that.attributeValue);
    }

    /**
     * Combines the base hash with both halves of the pair, in step with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), attributeName, attributeValue);
    }

    /**
     * The metrics map is not printed, so the output shows only the pair and the four numbers.
     */
    @Override
    public String toString() {
        return "SuggestedAttributeFactor{" +
                "attributeName='" + attributeName + '\'' +
                ", attributeValue='" + attributeValue + '\'' +
                ", impactCount='" + getImpactCount() + '\'' +
                ", potentialImprovement='" + getPotentialImprovement() + '\'' +
                ", impactPerOccurrence='" + getImpactPerOccurrence() + '\'' +
                ", impactScore='" + getImpactScore() + '\'' +
                '}';
    }

    public static SuggestedAttributeFactorBuilder builder() {
        return new SuggestedAttributeFactorBuilder();
    }

    /**
     * Defaults match the other factor builders: null name and value, zero numbers, and an empty
     * metrics map. So calling only attributeName and attributeValue still gives a factor that
     * serializes.
     */
    public static final class SuggestedAttributeFactorBuilder {
        private String attributeName;
        private String attributeValue;
        private long impactCount;
        private double potentialImprovement;
        private double impactPerOccurrence;
        private double impactScore;
        private Map<String, Value> additionalMetrics = Collections.emptyMap();

        private SuggestedAttributeFactorBuilder() {
        }

        /**
         * Stored as given; null is accepted and reaches toMapValue unchanged.
         */
        public SuggestedAttributeFactorBuilder attributeName(String attributeName) {
            this.attributeName = attributeName;
            return this;
        }

        public SuggestedAttributeFactorBuilder attributeValue(String attributeValue) {
            this.attributeValue = attributeValue;
            return this;
        }

        public SuggestedAttributeFactorBuilder impactCount(long impactCount) {
            this.impactCount = impactCount;
            return this;
        }

        public SuggestedAttributeFactorBuilder potentialImprovement(double potentialImprovement) {
            this.potentialImprovement = potentialImprovement;
            return this;
        }

        public SuggestedAttributeFactorBuilder impactPerOccurrence(double impactPerOccurrence) {
            this.impactPerOccurrence = impactPerOccurrence;
            return this;
        }

        public SuggestedAttributeFactorBuilder impactScore(double impactScore) {
            this.impactScore = impactScore;
            return this;
        }

        public SuggestedAttributeFactorBuilder additionalMetrics(Map<String, Value> additionalMetrics) {
            this.additionalMetrics = additionalMetrics;
            return this;
        }

        /**
         * Forwards all seven fields positionally to the private constructor; the metrics map is
         * passed on without copying.
         */
        public SuggestedAttributeFactor build() {
            return new SuggestedAttributeFactor(attributeName, attributeValue, impactCount, potentialImprovement, impactPerOccurrence, impactScore, additionalMetrics);
        }
    }
}
