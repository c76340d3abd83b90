/*
 * Stores one sequence condition of a filter group: a predecessor and a successor activity name
 * plus two optional flags, inverted and isDirect. The group reference is required and lazy, and
 * the database deletes the filter along with its group row. getContent reduces a filter to a
 * comparable list, so filter groups can be compared by what their filters select.
 */
package com.torneno.processHq.persistence.entities;

import java.util.List;
import java.util.Objects;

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

@Entity
@Table(name = "mining_sequence_filter")
public class MiningSequenceFilter {
    private Long id;
    private MiningFilterGroup filterGroup;
    private String preActivityName;
    private String succActivityName;
    /**
     * Both flags are nullable Booleans; getContent counts null as false.
     */
    private Boolean inverted;
    private Boolean isDirect;
    /**
     * Creation time is left out of getContent, so two filters created at different moments can
     * still compare equal.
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

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "mining_filter_group_id", nullable = false)
    @OnDelete(action = OnDeleteAction.CASCADE)
    public MiningFilterGroup getFilterGroup() {
        return filterGroup;
    }

    public void setFilterGroup(MiningFilterGroup filterGroup) {
        this.filterGroup = filterGroup;
    }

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

    @Column(name = "is_inverted")
    public Boolean getInverted() {
        return inverted;
    }

    public void setInverted(Boolean inverted) {
        this.inverted = inverted;
    }

    /**
     * The mapped property is "isDirect" (see {@link #getIsDirect()}); this is the reading callers use.
     */
    @Transient
    public Boolean isDirect() {
        return isDirect;
    }

    @Column(name = "is_direct")
    private Boolean getIsDirect() {
        return isDirect;
    }

    public void setIsDirect(Boolean isDirect) {
        this.isDirect = isDirect;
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
        // List.of rejects null elements, hence the conversions: a null name becomes the text
        // "null" and a null flag becomes false, so a filter with inverted null matches one with
        // inverted false, and a null name matches the literal name "null".
        return List.of(Objects.toString(preActivityName), Objects.toString(succActivityName),
            Boolean.TRUE.equals(inverted), Boolean.TRUE.equals(isDirect));
    }

    @Override
    public String toString() {
        return "MiningSequenceFilter{" + "id=" + id + ", preActivityName='" + preActivityName + '\'' +
            ", succActivityName='" + succActivityName + '\'' + ", inverted=" + inverted + ", isDirect=" + isDirect +
            ", createdTs=" + createdTs + '}';
    }
}
