/*
 * JPA entity for one activity filter in a MiningFilterGroup. It is persisted through its getters
 * and setters. Its row goes away in the database together with its group's row. Its nullable flags
 * are only normalized in getContent, which is how MiningFilterGroup compares two groups' activity
 * filters.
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
@Table(name = "mining_activity_filter")
public class MiningActivityFilter {
    /**
     * Null until Hibernate assigns a generated value on insert.
     */
    private Long id;
    private MiningFilterGroup filterGroup;
    private String activityName;
    /**
     * The three flags map to nullable columns, so each may be null, false or true.
     */
    private Boolean inverted;
    private Boolean isStartFilter;
    private Boolean isEndpointFilter;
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
     * The group is loaded lazily, on first access. The foreign key is declared ON DELETE CASCADE,
     * so deleting the group row deletes this row in the database itself.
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

    /**
     * Required, at most 4000 characters.
     */
    @Column(name = "activity_name", nullable = false, length = 4000)
    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    @Column(name = "is_inverted")
    public Boolean getInverted() {
        return inverted;
    }

    public void setInverted(Boolean inverted) {
        this.inverted = inverted;
    }

    @Column(name = "is_start_filter")
    public Boolean getIsStartFilter() {
        return isStartFilter;
    }

    public void setIsStartFilter(Boolean isStartFilter) {
        this.isStartFilter = isStartFilter;
    }

    @Column(name = "is_endpoint_filter")
    public Boolean getIsEndpointFilter() {
        return isEndpointFilter;
    }

    public void setIsEndpointFilter(Boolean isEndpointFilter) {
        this.isEndpointFilter = isEndpointFilter;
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
        // List.of rejects null elements, so each field is mapped to a non-null value first. A null
        // name becomes the text "null" and a null flag becomes false. For example, a filter with
        // inverted null and one with inverted false give equal content.
        return List.of(Objects.toString(activityName), Boolean.TRUE.equals(inverted), Boolean.TRUE.equals(isStartFilter),
            Boolean.TRUE.equals(isEndpointFilter));
    }

    @Override
    public String toString() {
        // The group is left out, so printing a filter never touches the lazy group.
        return "MiningActivityFilter{" + "id=" + id + ", activityName='" + activityName + '\'' + ", inverted=" + inverted +
            ", isStartFilter=" + isStartFilter + ", isEndpointFilter=" + isEndpointFilter + ", createdTs=" + createdTs + '}';
    }
}
