/*
 * Maps a threshold belonging to one KPI, with a name, a numeric value, a display flag and the
 * alerts that depend on it. Alerts are fetched with the threshold and are persisted, merged and
 * removed through it. Dropping an alert from the set deletes its row. Each alert owns the link, so
 * code that builds this graph must set both sides.
 */
package com.torneno.processHq.persistence.entities.customKpi.alert;

import com.torneno.processHq.persistence.entities.EntityCollections;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A named value of a KPI, drawn on its graph if wanted, with the alerts sent when it is crossed.
 */
@Entity
@Table(name = "mining_kpi_threshold")
public class MiningKpiThreshold {
    private Long id;
    /**
     * Lazy and required: a threshold cannot be flushed without its KPI.
     */
    private MiningKpi miningKpi;
    private String name;
    /**
     * Boxed and in a nullable column, so a threshold may exist without a value. Unboxing an unset
     * value throws, so comparisons against it need a null check.
     */
    private Double thresholdValue;
    /**
     * Boxed, so null, true and false are three distinct stored states.
     */
    private Boolean displayOnGraph;
    private Set<MiningKpiAlert> alerts = new HashSet<>();

    @Id
    @GeneratedValue
    @Column(name = "id", updatable = false, nullable = false)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "mining_kpi_id", nullable = false)
    public MiningKpi getMiningKpi() {
        return miningKpi;
    }

    public void setMiningKpi(MiningKpi miningKpi) {
        this.miningKpi = miningKpi;
    }

    @Column(name = "name", length = 255)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Column(name = "threshold_value")
    public Double getThresholdValue() {
        return thresholdValue;
    }

    public void setThresholdValue(Double thresholdValue) {
        this.thresholdValue = thresholdValue;
    }

    @Column(name = "display_on_graph")
    public Boolean getDisplayOnGraph() {
        return displayOnGraph;
    }

    public void setDisplayOnGraph(Boolean displayOnGraph) {
        this.displayOnGraph = displayOnGraph;
    }

    /**
     * Eager fetching loads every alert together with the threshold. Cascade ALL saves new alerts,
     * and orphanRemoval deletes any alert that leaves the set. MiningKpiAlert overrides neither
     * equals nor hashCode, so the set tells alerts apart by object identity.
     */
    @OneToMany(mappedBy = "miningKpiThreshold", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    public Set<MiningKpiAlert> getAlerts() {
        return alerts;
    }

    /**
     * Keeps what EntityCollections.replace returns rather than the argument, so Hibernate is not
     * left holding a dereferenced orphanRemoval collection.
     */
    public void setAlerts(Set<MiningKpiAlert> alerts) {
        this.alerts = EntityCollections.replace(this.alerts, alerts);
    }

    @Override
    public String toString() {
        // Omits the KPI and the alerts, so printing does not load the lazy KPI or walk the set.
        return "MiningKpiThreshold{" + "id=" + id + ", name='" + name + '\'' + ", thresholdValue=" + thresholdValue +
            ", displayOnGraph=" + displayOnGraph + '}';
    }
}
