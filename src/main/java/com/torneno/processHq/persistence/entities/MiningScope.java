/*
 * Maps a scope row together with its trace-duration bounds, its owned filter group and a private
 * link to its investigations. Like the other entities here it uses property access, so the
 * duration unit is stored through the private byte pair while the public enum accessors are
 * ignored by JPA. Saving or deleting a scope cascades to its filter group, and deleting it also
 * cascades to its investigations.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.miningdatasync.data.MiningProcess;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

/**
 * A view of a mining process: a named filter group over the process data. The filter group owns
 * the relation (it holds the scope id).
 */
@Entity
@Table(name = "mining_scope")
public class MiningScope {
    private Long id;
    private String name;
    private String description;
    private String creatorUuid;
    private Long modifyTs;
    private boolean pinned;
    private boolean invalid;
    private MiningProcess miningProcess;
    private MiningFilterGroup miningFilterGroup;
    private Long traceMinDuration;
    private Long traceMaxDuration;
    /**
     * Starts as DAYS, so a new scope has a unit even when none is ever set.
     */
    private ProcessMiningFilterGroupDurationUnitType traceDurationUnit = ProcessMiningFilterGroupDurationUnitType.DAYS;
    private List<MiningInvestigation> investigations;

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

    @Column(name = "creator_uuid", length = 255)
    public String getCreatorUuid() {
        return creatorUuid;
    }

    public void setCreatorUuid(String creatorUuid) {
        this.creatorUuid = creatorUuid;
    }

    /**
     * Must be set before the first save, since the column is declared NOT NULL.
     */
    @Column(name = "modify_ts", nullable = false)
    public Long getModifyTs() {
        return modifyTs;
    }

    public void setModifyTs(Long modifyTs) {
        this.modifyTs = modifyTs;
    }

    /**
     * Primitive flags default to false and cannot be null, matching their NOT NULL columns.
     */
    @Column(name = "is_pinned", nullable = false)
    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    @Column(name = "is_invalid", nullable = false)
    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "mining_process_id", nullable = false)
    @OnDelete(action = OnDeleteAction.CASCADE)
    public MiningProcess getMiningProcess() {
        return miningProcess;
    }

    public void setMiningProcess(MiningProcess miningProcess) {
        this.miningProcess = miningProcess;
    }

    /**
     * The filter group row carries the foreign key, so it must reference this scope before a
     * flush; clearing or replacing it deletes the old group through orphanRemoval.
     */
    @OneToOne(mappedBy = "miningScope", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    public MiningFilterGroup getMiningFilterGroup() {
        return miningFilterGroup;
    }

    public void setMiningFilterGroup(MiningFilterGroup miningFilterGroup) {
        this.miningFilterGroup = miningFilterGroup;
    }

    /**
     * Plain numbers counted in traceDurationUnit; either bound may be null.
     */
    @Column(name = "trace_min_duration")
    public Long getTraceMinDuration() {
        return traceMinDuration;
    }

    public void setTraceMinDuration(Long traceMinDuration) {
        this.traceMinDuration = traceMinDuration;
    }

    @Column(name = "trace_max_duration")
    public Long getTraceMaxDuration() {
        return traceMaxDuration;
    }

    public void setTraceMaxDuration(Long traceMaxDuration) {
        this.traceMaxDuration = traceMaxDuration;
    }

    @Transient
    public ProcessMiningFilterGroupDurationUnitType getTraceDurationUnit() {
        return traceDurationUnit;
    }

    public void setTraceDurationUnit(ProcessMiningFilterGroupDurationUnitType traceDurationUnit) {
        this.traceDurationUnit = traceDurationUnit;
    }

    /**
     * A null unit is written as the DAYS code, so the unit always reads back non-null.
     */
    @Column(name = "trace_duration_unit", nullable = false)
    private byte getTraceDurationUnitByte() {
        return traceDurationUnit != null ? traceDurationUnit.getCode() : ProcessMiningFilterGroupDurationUnitType.DAYS.getCode();
    }

    /**
     * Takes a primitive byte because the column is NOT NULL; the code is turned back into the enum
     * through valueOf.
     */
    private void setTraceDurationUnitByte(byte code) {
        setTraceDurationUnit(ProcessMiningFilterGroupDurationUnitType.valueOf(code));
    }

    /**
     * Mapped only so that deleting a scope deletes its investigations (and with them their
     * insights).
     */
    @OneToMany(mappedBy = "miningScope", cascade = CascadeType.REMOVE)
    private List<MiningInvestigation> getInvestigations() {
        // Null until JPA sets it, since the field has no initializer; only the removal cascade is
        // configured, so saving a scope does not write investigations.
        return investigations;
    }

    private void setInvestigations(List<MiningInvestigation> investigations) {
        this.investigations = investigations;
    }

    /**
     * Prints scalar fields only, so the eager process and filter group are not expanded.
     */
    @Override
    public String toString() {
        return "MiningScope{" + "id=" + id + ", name='" + name + '\'' + ", pinned=" + pinned + ", invalid=" + invalid + '}';
    }
}
