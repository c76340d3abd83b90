/*
 * Maps a KPI row with two enums stored as byte columns through private accessors, an embedded
 * audit block and several owned children. The scope is a required, eager reference; filter group,
 * KPI type, fields and thresholds are owned and mapped from their side, so each must point back
 * through miningKpi before a flush and is deleted when cleared or removed. Subscribers are a plain
 * many-to-many held in mining_kpi_subscriber, which this entity owns.
 */
package com.torneno.processHq.persistence.entities.customKpi;

import com.torneno.processHq.persistence.entities.EntityCollections;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.customKpi.alert.MiningKpiThreshold;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.security.audit.AuditInfo;
import com.torneno.security.user.User;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A KPI of a scope: its type (what it measures), fields (what it looks at), own filters,
 * thresholds with their alerts, and the users subscribed to those alerts.
 */
@Entity
@Table(name = "mining_kpi")
public class MiningKpi {
    // 0 until saved: the converter leaves a new KPI's id unset and callers test getId() > 0.
    private Long id = 0L;
    private String name;
    private String description;
    private KpiDisplayType displayType;
    private KpiAggregationType defaultAggregation;
    private boolean defaultKpi;
    private boolean pinned;
    private AuditInfo auditInfo;
    private MiningScope miningScope;
    private MiningFilterGroup miningFilterGroup;
    private MiningKpiType kpiType;
    private Set<MiningKpiField> fields = new HashSet<>();
    private Set<MiningKpiThreshold> thresholds = new HashSet<>();
    private Set<User> subscribers = new HashSet<>();

    @Id
    @GeneratedValue
    @Column(name = "id", updatable = false, nullable = false)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Column(name = "name", nullable = false, length = 255)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Column(name = "description", length = 4000)
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Ignored by JPA; the stored value is the byte code written by the private accessor pair
     * below.
     */
    @Transient
    public KpiDisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(KpiDisplayType displayType) {
        this.displayType = displayType;
    }

    /**
     * A null code reads back as ABSOLUTE.
     */
    @Column(name = "display_type")
    private Byte getDisplayTypeByte() {
        return displayType != null ? displayType.getCode() : null;
    }

    /**
     * Unlike the aggregation setter below, no null check happens here; the conversion is left
     * entirely to KpiDisplayType.valueOf.
     */
    private void setDisplayTypeByte(Byte code) {
        setDisplayType(KpiDisplayType.valueOf(code));
    }

    @Transient
    public KpiAggregationType getDefaultAggregation() {
        return defaultAggregation;
    }

    public void setDefaultAggregation(KpiAggregationType defaultAggregation) {
        this.defaultAggregation = defaultAggregation;
    }

    @Column(name = "default_aggregation")
    private Byte getDefaultAggregationByte() {
        // Aggregation is stored through getValue rather than getCode; a null aggregation is stored
        // as null.
        return defaultAggregation != null ? defaultAggregation.getValue() : null;
    }

    private void setDefaultAggregationByte(Byte value) {
        // Null is checked before the lookup, so an empty column reads back as a null aggregation
        // and getByValue only sees stored values.
        setDefaultAggregation(value != null ? KpiAggregationType.getByValue(value) : null);
    }

    /**
     * Primitive flags cannot be null and default to false, matching their NOT NULL columns.
     */
    @Column(name = "is_default_kpi", nullable = false)
    public boolean isDefaultKpi() {
        return defaultKpi;
    }

    public void setDefaultKpi(boolean defaultKpi) {
        this.defaultKpi = defaultKpi;
    }

    @Column(name = "is_pinned", nullable = false)
    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Embedded: the audit fields are columns of mining_kpi itself, not of a separate table.
     */
    @Embedded
    public AuditInfo getAuditInfo() {
        return auditInfo;
    }

    public void setAuditInfo(AuditInfo auditInfo) {
        this.auditInfo = auditInfo;
    }

    /**
     * Required and loaded with the KPI; there is no cascade, so the scope must be saved first.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "mining_scope_id", nullable = false)
    public MiningScope getMiningScope() {
        return miningScope;
    }

    public void setMiningScope(MiningScope miningScope) {
        this.miningScope = miningScope;
    }

    /**
     * The scopes the KPI is shown in: its own scope, or none.
     */
    @Transient
    public Set<MiningScope> getScopes() {
        // Set.of rejects null elements, which is why a missing scope gives the empty set; either
        // way the result is immutable, so callers cannot add scopes through it. With scope S set,
        // the result is the one-element set {S}.
        return miningScope == null ? Set.of() : Set.of(miningScope);
    }

    /**
     * The filter group holds the foreign key to this KPI, so the KPI's own filters are stored
     * apart from its scope's filter group; replacing or clearing it deletes the old group through
     * orphanRemoval.
     */
    @OneToOne(mappedBy = "miningKpi", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    public MiningFilterGroup getMiningFilterGroup() {
        return miningFilterGroup;
    }

    public void setMiningFilterGroup(MiningFilterGroup miningFilterGroup) {
        this.miningFilterGroup = miningFilterGroup;
    }

    @OneToOne(mappedBy = "miningKpi", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    public MiningKpiType getKpiType() {
        return kpiType;
    }

    public void setKpiType(MiningKpiType kpiType) {
        this.kpiType = kpiType;
    }

    /**
     * Not fetched together with the KPI; a field removed from the set is deleted on flush, and set
     * membership follows that class's equals and hashCode.
     */
    @OneToMany(mappedBy = "miningKpi", cascade = CascadeType.ALL, orphanRemoval = true)
    public Set<MiningKpiField> getFields() {
        return fields;
    }

    public void setFields(Set<MiningKpiField> fields) {
        this.fields = EntityCollections.replace(this.fields, fields);
    }

    @OneToMany(mappedBy = "miningKpi", cascade = CascadeType.ALL, orphanRemoval = true)
    public Set<MiningKpiThreshold> getThresholds() {
        return thresholds;
    }

    public void setThresholds(Set<MiningKpiThreshold> thresholds) {
        this.thresholds = EntityCollections.replace(this.thresholds, thresholds);
    }

    /**
     * This side owns the join table, so adding or removing a user here changes only rows in
     * mining_kpi_subscriber; there is no cascade, so users are neither created nor deleted.
     */
    @ManyToMany
    @JoinTable(name = "mining_kpi_subscriber", joinColumns = @JoinColumn(name = "mining_kpi_id"),
        inverseJoinColumns = @JoinColumn(name = "usr_id"))
    public Set<User> getSubscribers() {
        return subscribers;
    }

    public void setSubscribers(Set<User> subscribers) {
        this.subscribers = EntityCollections.replace(this.subscribers, subscribers);
    }

    @Override
    public String toString() {
        return "MiningKpi{" + "id=" + id + ", name='" + name + '\'' + ", displayType=" + displayType +
            ", defaultAggregation=" + defaultAggregation + ", defaultKpi=" + defaultKpi + ", pinned=" + pinned +
            ", kpiType=" + kpiType + '}';
    }
}
