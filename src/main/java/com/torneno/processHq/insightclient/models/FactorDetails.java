/*
 * Holds the findings for one factor and flattens them into an immutable dictionary for output.
 * Callers fill a FactorDetailsBuilder and call build, which passes the five fields unchanged to
 * the private constructor. toMapValue then writes the grouped key metrics as nested lists, the
 * findings text, and the reduction, savings and impact sections. A section left null on the
 * builder still gets its keys, each holding a null value. equals, hashCode and toString all work
 * from the same five fields.
 */
package com.torneno.processHq.insightclient.models;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.core.util.FluentValueList;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Instances come only from builder(), and toMapValue reads the fields as they were at build time.
 */
public final class FactorDetails {

    /**
     * These are the dictionary keys written by toMapValue. KEY_METRICS holds the nested groups,
     * and the KEY_METRIC_* keys name the entries inside each metric dictionary.
     */
    public static final String KEY_METRICS = "keyMetricsMap";
    public static final String KEY_METRIC_LABEL = "label";
    public static final String KEY_METRIC_PRIMARY = "metricPrimary";
    public static final String KEY_METRIC_SECONDARY = "metricSecondary";
    public static final String KEY_METRIC_HIGHLIGHT = "highlight";
    public static final String FINDINGS_TEXT = "findingsText";
    public static final String KEY_POTENTIAL_SAVINGS = "potentialSavings";
    public static final String KEY_POTENTIAL_SAVINGS_TEXT = "potentialSavingsText";
    public static final String KEY_POTENTIAL_REDUCTION = "potentialReduction";
    public static final String KEY_POTENTIAL_REDUCTION_TEXT = "potentialReductionText";
    public static final String KEY_IMPACT_SCORE = "impactScore";
    public static final String KEY_IMPACT_COUNT = "count";
    public static final String KEY_IMPACT_METRIC = "metric";

    private final String findingsText;
    /**
     * Maps a group name to its metrics. The map passed to the builder is stored by reference, so
     * later changes to it also change what toMapValue writes.
     */
    private final Map<String, List<KeyMetric>> keyMetrics;
    private final PotentialReduction potentialReduction;
    private final PotentialSavings potentialSavings;
    private final ImpactData impactData;

    /**
     * One metric row in a group. The three-argument constructor sets highlight to false.
     */
    public record KeyMetric(String label, String primaryMetric, String secondaryMetric, boolean highlight) {
        public KeyMetric(String label, String primaryMetric, String secondaryMetric) {
            this(label, primaryMetric, secondaryMetric, false);
        }
    }
    /**
     * These two sections are optional. When either is null, toMapValue writes a null value under
     * both of its keys rather than leaving the keys out.
     */
    public record PotentialReduction(double value, String text) {}
    public record PotentialSavings(double value, String text) {}
    public record ImpactData(String impactScore, String potentialSavings, String count, String metric) {}

    private FactorDetails(Map<String, List<KeyMetric>> keyMetrics, String findingsText, PotentialReduction potentialReduction, PotentialSavings potentialSavings, ImpactData impactData) {
        this.keyMetrics = keyMetrics;
        this.findingsText = findingsText;
        this.potentialReduction = potentialReduction;
        this.potentialSavings = potentialSavings;
        this.impactData = impactData;
    }

    /**
     * Builds one flat dictionary: the nested metric groups under KEY_METRICS, then the findings
     * text, then the keys for each section. keyMetrics must be non-null, because it is iterated
     * without a check.
     */
    public Value<ImmutableDictionary> toMapValue() {
        final FluentImmutableDictionary mapBuilder = FluentImmutableDictionary.create();

        final FluentDictionary keyMetricValuesMap = FluentDictionary.create();
        // Each group key maps to a list value with one dictionary per KeyMetric, in list order.
        // Group order follows the key iteration order of whatever map the builder was given.
        keyMetrics.keySet().forEach(keyMetricsKey -> {
            final FluentValueList keyMetricValuesList = FluentValueList.create();
            // highlight is passed to Type.BOOLEAN.valueOf as a number, so true becomes 1 and false
            // becomes 0.
            keyMetrics.get(keyMetricsKey).forEach((keyMetric) -> keyMetricValuesList.add(FluentImmutableDictionary.create()
                    .put(KEY_METRIC_LABEL, Type.STRING.valueOf(keyMetric.label))
                    .put(KEY_METRIC_PRIMARY, Type.STRING.valueOf(keyMetric.primaryMetric))
                    .put(KEY_METRIC_SECONDARY, Type.STRING.valueOf(keyMetric.secondaryMetric))
                    .put(KEY_METRIC_HIGHLIGHT, Type.BOOLEAN.valueOf(keyMetric.highlight ? 1 : 0))
                    .toValue()));
            keyMetricValuesMap.put(keyMetricsKey, keyMetricValuesList.toValue());
        });

        mapBuilder.put(KEY_METRICS, keyMetricValuesMap.toValue());
        mapBuilder.put(FINDINGS_TEXT, Type.STRING.valueOf(findingsText));
        // Both keys of a section are always written, so consumers see the same key set. For
        // example, with potentialReduction null, potentialReduction and potentialReductionText
        // both hold the null value.
        mapBuilder.put(KEY_POTENTIAL_REDUCTION, potentialReduction == null ? Type.NULL.nullValue() : Type.DOUBLE.valueOf(potentialReduction.value));
        mapBuilder.put(KEY_POTENTIAL_REDUCTION_TEXT, potentialReduction == null ? Type.NULL.nullValue() : Type.STRING.valueOf(potentialReduction.text));
        mapBuilder.put(KEY_POTENTIAL_SAVINGS, potentialSavings == null ? Type.NULL.nullValue() : Type.DOUBLE.valueOf(potentialSavings.value));
        mapBuilder.put(KEY_POTENTIAL_SAVINGS_TEXT, potentialSavings == null ? Type.NULL.nullValue() : Type.STRING.valueOf(potentialSavings.text));
        // The three impact keys are filled from impactData, whose components are already strings
        // and are wrapped as STRING values.
        mapBuilder.put(KEY_IMPACT_SCORE, impactData == null ? Type.NULL.nullValue() : Type.STRING.valueOf(impactData.impactScore));
        mapBuilder.put(KEY_IMPACT_COUNT, impactData == null ? Type.NULL.nullValue() : Type.STRING.valueOf(impactData.count));
        mapBuilder.put(KEY_IMPACT_METRIC, impactData == null ? Type.NULL.nullValue() : Type.STRING.valueOf(impactData.metric));

        return mapBuilder.toValue();
    }

    public static FactorDetailsBuilder builder() {
        return new FactorDetailsBuilder();
    }

    /**
     * Mutable collector for the five fields. Each setter stores its argument and returns this for
     * chaining. Any field never set stays null until build hands it to the constructor.
     */
    public static final class FactorDetailsBuilder {
        private Map<String, List<KeyMetric>> keyMetrics;
        private String findingsText;
        private PotentialReduction potentialReduction;
        private PotentialSavings potentialSavings;
        private ImpactData impactData;

        private FactorDetailsBuilder() {
        }

        public FactorDetailsBuilder findingsText(String findingsText) {
            this.findingsText = findingsText;
            return this;
        }

        public FactorDetailsBuilder keyMetrics(Map<String, List<KeyMetric>> keyMetrics) {
            this.keyMetrics = keyMetrics;
            return this;
        }

        public FactorDetailsBuilder potentialReduction(PotentialReduction potentialReduction) {
            this.potentialReduction = potentialReduction;
            return this;
        }

        public FactorDetailsBuilder potentialSavings(PotentialSavings potentialSavings) {
            this.potentialSavings = potentialSavings;
            return this;
        }

        public FactorDetailsBuilder impactData(ImpactData impactData) {
            this.impactData = impactData;
            return this;
        }

        public FactorDetails build() {
            return new FactorDetails(this.keyMetrics, this.findingsText, this.potentialReduction, this.potentialSavings, this.impactData);
        }
    }

    /**
     * Uses null-safe equality on the same five fields that hashCode hashes, so instances built
     * from equal inputs compare and hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FactorDetails that = (FactorDetails) o;
        return Objects.equals(keyMetrics, that.keyMetrics)
                && Objects.equals(findingsText, that.findingsText)
                && Objects.equals(potentialReduction, that.potentialReduction)
                && Objects.equals(potentialSavings, that.potentialSavings)
                && Objects.equals(impactData, that.impactData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(keyMetrics, findingsText, potentialReduction, potentialSavings, impactData);
    }

    @Override
    public String toString() {
        return "FactorDetails{" +
                "keyMetrics=" + keyMetrics +
                ", findingsText='" + findingsText +
                ", potentialReduction=" + potentialReduction +
                ", potentialSavings=" + potentialSavings +
                ", impactData=" + impactData +
                '}';
    }
}
