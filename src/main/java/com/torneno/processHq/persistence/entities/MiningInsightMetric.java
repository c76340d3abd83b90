/*
 * Embeddable key/value pair recording one named numeric metric for an insight. It is stored within
 * its owner through property access on the annotated getters, and compares by key and value.
 */
package com.torneno.processHq.persistence.entities;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Table;

/**
 * Class representing a single metric for an insight.
 * A metric is just a key/value pair.
 */
@Embeddable
@Table(name = "mining_insight_metric")
public class MiningInsightMetric {

    private String metricKey;
    private double metricValue;

    /**
     * JPA needs this no-argument constructor to instantiate the embeddable before filling it
     * through the setters.
     */
    public MiningInsightMetric() {
    }
    public MiningInsightMetric(final String metricKey, final double metricValue) {
        this.metricKey = metricKey;
        this.metricValue = metricValue;
    }

    /**
     * Because the mapping annotations sit on the getters, JPA reads and writes through these
     * accessors. The key is required and limited to 4000 characters.
     */
    @Column(name = "metric_key", nullable = false, length = 4000)
    public String getMetricKey() {
        return metricKey;
    }
    public void setMetricKey(final String metricKey) {
        this.metricKey = metricKey;
    }

    @Column(name = "metric_value", nullable = false)
    public double getMetricValue() {
        return metricValue;
    }
    public void setMetricValue(final double metricValue) {
        this.metricValue = metricValue;
    }

    @Override
    public String toString() {
        return "MiningInsightMetric{"
            + "metricKey='" + metricKey + '\''
            + ", metricValue=" + metricValue
            + '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final MiningInsightMetric that = (MiningInsightMetric) o;
        // Objects.equals boxes the double, so Double.equals rules apply: NaN equals NaN, but 0.0
        // does not equal -0.0.
        return Objects.equals(metricKey, that.metricKey)
            && Objects.equals(metricValue, that.metricValue);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the same two fields, so objects that compare equal also hash equally.
        return Objects.hash(metricKey, metricValue);
    }
}
