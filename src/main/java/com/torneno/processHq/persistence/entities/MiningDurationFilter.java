/*
 * JPA entity for one duration filter in a MiningFilterGroup. It is deleted with its group in the
 * database. The filter type, operator and unit are not mapped directly. Each is stored as a
 * nullable byte code through a private getter and setter pair that Hibernate calls. Null stays
 * null both ways. getContent gives the value MiningFilterGroup uses to compare duration filters
 * between groups.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.processHq.persistence.entities.customKpi.sla.KpiSlaDurationUnitOption;

import java.util.Arrays;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

/**
 * A filter on a duration: of the whole case, of an activity, or between two activities
 * (preActivityName to succActivityName), compared with filterValue in the given unit.
 */
@Entity
@Table(name = "mining_duration_filter")
public class MiningDurationFilter {
    /**
     * Null until Hibernate generates it on insert.
     */
    private Long id;
    private MiningFilterGroup filterGroup;
    /**
     * The three enum fields below are stored only as their byte codes.
     */
    private DurationFilterType filterType;
    private DurationFilterOperator operator;
    private Long filterValue;
    private KpiSlaDurationUnitOption unit;
    private String preActivityName;
    private String succActivityName;
    /**
     * Kept out of getContent, so groups created at different times can still compare equal.
     */
    private Long createdTs;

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
     * Loaded lazily; the foreign key cascades deletes from the group row in the database.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "mining_filter_group_id", nullable = false)
    @OnDelete(action = OnDeleteAction.CASCADE)
    public MiningFilterGroup getFilterGroup() {
        return filterGroup;
    }

    public void setFilterGroup(MiningFilterGroup filterGroup) {
        this.filterGroup = filterGroup;
    }

    @Transient
    public DurationFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(DurationFilterType filterType) {
        this.filterType = filterType;
    }

    /**
     * Hibernate reads this as the filterTypeByte property. A null type writes a null column.
     */
    @Column(name = "filter_type")
    private Byte getFilterTypeByte() {
        return filterType != null ? filterType.getCode() : null;
    }

    /**
     * Called on load. A null code gives a null type, so an unset type round-trips as unset.
     */
    private void setFilterTypeByte(Byte code) {
        setFilterType(code != null ? DurationFilterType.valueOf(code) : null);
    }

    @Transient
    public DurationFilterOperator getOperator() {
        return operator;
    }

    public void setOperator(DurationFilterOperator operator) {
        this.operator = operator;
    }

    /**
     * Same scheme as the type: a null operator is written as null and read back as null.
     */
    @Column(name = "operator")
    private Byte getOperatorByte() {
        return operator != null ? operator.getCode() : null;
    }

    private void setOperatorByte(Byte code) {
        setOperator(code != null ? DurationFilterOperator.valueOf(code) : null);
    }

    @Column(name = "filter_value")
    public Long getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(Long filterValue) {
        this.filterValue = filterValue;
    }

    @Transient
    public KpiSlaDurationUnitOption getUnit() {
        return unit;
    }

    public void setUnit(KpiSlaDurationUnitOption unit) {
        this.unit = unit;
    }

    /**
     * The unit is stored by the code of KpiSlaDurationUnitOption, the same enum used for KPI SLA
     * durations.
     */
    @Column(name = "unit")
    private Byte getUnitByte() {
        return unit != null ? unit.getCode() : null;
    }

    private void setUnitByte(Byte code) {
        setUnit(code != null ? KpiSlaDurationUnitOption.valueOf(code) : null);
    }

    /**
     * Activity names are nullable and up to 4000 characters. Which ones apply depends on the
     * filter type.
     */
    @Column(name = "pre_activity_name", length = 4000)
    public String getPreActivityName() {
        return preActivityName;
    }

    public void setPreActivityName(String preActivityName) {
        this.preActivityName = preActivityName;
    }

    @Column(name = "succ_activity_name", length = 4000)
    public String getSuccActivityName() {
        return succActivityName;
    }

    public void setSuccActivityName(String succActivityName) {
        this.succActivityName = succActivityName;
    }

    @Column(name = "created_ts")
    public Long getCreatedTs() {
        return createdTs;
    }

    public void setCreatedTs(Long createdTs) {
        this.createdTs = createdTs;
    }

    /**
     * What the filter selects, without id, group or creation time; used by
     * {@link MiningFilterGroup#contentsEquals}.
     */
    @Transient
    List<Object> getContent() {
        // Arrays.asList allows null elements, while List.of does not, so unset fields stay null
        // here and two unset fields compare equal. The lists compare by position. Two filters that
        // differ only in id, group or createdTs give equal lists.
        return Arrays.asList(filterType, operator, filterValue, unit, preActivityName, succActivityName);
    }

    @Override
    public String toString() {
        // The group is left out, so printing does not touch the lazy relation.
        return "MiningDurationFilter{" + "id=" + id + ", filterType=" + filterType + ", operator=" + operator +
            ", filterValue=" + filterValue + ", unit=" + unit + ", preActivityName='" + preActivityName + '\'' +
            ", succActivityName='" + succActivityName + '\'' + ", createdTs=" + createdTs + '}';
    }
}
