/*
 * Maps one alert row tied to a threshold, with an enabled switch and an optional end time in
 * milliseconds. This entity holds the mining_kpi_threshold_id foreign key, so it is the owning
 * side of the alerts set in MiningKpiThreshold.
 */
package com.torneno.processHq.persistence.entities.customKpi.alert;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * An alert on a threshold. lastAlertEndTimeMs is the end of the last period an alert was sent
 * for, so the same period is not alerted twice.
 */
@Entity
@Table(name = "mining_kpi_alert")
public class MiningKpiAlert {
    private Long id;
    /**
     * Required by its join column. An alert must have its threshold set before it is flushed,
     * whether or not it was also added to the threshold's set.
     */
    private MiningKpiThreshold miningKpiThreshold;
    /**
     * Primitive in a non-null column, so a new alert holds false until it is set.
     */
    private boolean enabled;
    /**
     * Boxed and mapped to a nullable column, so it can be absent, unlike enabled, which the column
     * requires.
     */
    private Long lastAlertEndTimeMs;

    @Id
    @GeneratedValue
    @Column(name = "id", updatable = false, nullable = false)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The lazy fetch loads the threshold only when it is first used.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "mining_kpi_threshold_id", nullable = false)
    public MiningKpiThreshold getMiningKpiThreshold() {
        return miningKpiThreshold;
    }

    public void setMiningKpiThreshold(MiningKpiThreshold miningKpiThreshold) {
        this.miningKpiThreshold = miningKpiThreshold;
    }

    @Column(name = "is_enabled", nullable = false)
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Column(name = "last_alert_end_time_ms")
    public Long getLastAlertEndTimeMs() {
        return lastAlertEndTimeMs;
    }

    public void setLastAlertEndTimeMs(Long lastAlertEndTimeMs) {
        this.lastAlertEndTimeMs = lastAlertEndTimeMs;
    }

    @Override
    public String toString() {
        // Leaves out the threshold, so printing an alert never loads that lazy association.
        return "MiningKpiAlert{" + "id=" + id + ", enabled=" + enabled + ", lastAlertEndTimeMs=" + lastAlertEndTimeMs + '}';
    }
}
