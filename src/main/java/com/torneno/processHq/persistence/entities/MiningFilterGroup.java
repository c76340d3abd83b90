package com.torneno.processHq.persistence.entities;

import com.google.common.collect.HashMultiset;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

/**
 * The filters of one scope or of one KPI (exactly one of the two is set). The group owns both
 * relations; each filter holds the group id.
 */
@Entity
@Table(name = "mining_filter_group")
public class MiningFilterGroup {
    private Long id;
    private MiningScope miningScope;
    private MiningKpi miningKpi;
    private List<MiningActivityFilter> activityFilters = new ArrayList<>();
    private Set<MiningSequenceFilter> sequenceFilters = new LinkedHashSet<>();
    private Set<MiningDurationFilter> durationFilters = new LinkedHashSet<>();

    /**
     * Mapped on the field: the mapping is a set, while callers read and write the filters as a
     * list (in the set's order).
     */
    @Access(AccessType.FIELD)
    @OneToMany(mappedBy = "filterGroup", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("id")
    private Set<MiningCategoricalAttributeFilter> categoricalAttributeFilters = new LinkedHashSet<>();

    public MiningFilterGroup() {
    }

    public MiningFilterGroup(MiningScope miningScope) {
        this.miningScope = miningScope;
    }

    public MiningFilterGroup(MiningKpi miningKpi) {
        this.miningKpi = miningKpi;
    }

    @Id
    @GeneratedValue
    @Column(name = "id", updatable = false, nullable = false)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "mining_scope_id")
    @OnDelete(action = OnDeleteAction.CASCADE)
    public MiningScope getMiningScope() {
        return miningScope;
    }

    public void setMiningScope(MiningScope miningScope) {
        this.miningScope = miningScope;
    }

    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "mining_kpi_id")
    public MiningKpi getMiningKpi() {
        return miningKpi;
    }

    public void setMiningKpi(MiningKpi miningKpi) {
        this.miningKpi = miningKpi;
    }

    @OneToMany(mappedBy = "filterGroup", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("id")
    public List<MiningActivityFilter> getActivityFilters() {
        return activityFilters;
    }

    public void setActivityFilters(List<MiningActivityFilter> activityFilters) {
        this.activityFilters = EntityCollections.replace(this.activityFilters, activityFilters);
    }

    @OneToMany(mappedBy = "filterGroup", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("id")
    public Set<MiningSequenceFilter> getSequenceFilters() {
        return sequenceFilters;
    }

    public void setSequenceFilters(Set<MiningSequenceFilter> sequenceFilters) {
        this.sequenceFilters = EntityCollections.replace(this.sequenceFilters, sequenceFilters);
    }

    @OneToMany(mappedBy = "filterGroup", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("id")
    public Set<MiningDurationFilter> getDurationFilters() {
        return durationFilters;
    }

    public void setDurationFilters(Set<MiningDurationFilter> durationFilters) {
        this.durationFilters = EntityCollections.replace(this.durationFilters, durationFilters);
    }

    /**
     * A new list over the filters, in their stored order; changing the list does not change the
     * group (use the setter). Null when no set is held.
     */
    @Transient
    public List<MiningCategoricalAttributeFilter> getCategoricalAttributeFilters() {
        return categoricalAttributeFilters == null ? null : new ArrayList<>(categoricalAttributeFilters);
    }

    /**
     * Keeps the given order. On a loaded group the held set is refilled, so that Hibernate sees
     * the same collection and removes the filters that were dropped.
     */
    public void setCategoricalAttributeFilters(Collection<MiningCategoricalAttributeFilter> filters) {
        categoricalAttributeFilters = EntityCollections.replace(categoricalAttributeFilters,
            filters == null ? null : new LinkedHashSet<>(filters));
    }

    /**
     * True when both groups hold the same filters, whatever their ids, creation times and order.
     */
    public boolean contentsEquals(MiningFilterGroup other) {
        if (other == null) {
            return false;
        }
        return sameContents(getActivityFilters(), other.getActivityFilters(), MiningActivityFilter::getContent)
            && sameContents(getSequenceFilters(), other.getSequenceFilters(), MiningSequenceFilter::getContent)
            && sameContents(getCategoricalAttributeFilters(), other.getCategoricalAttributeFilters(),
                MiningCategoricalAttributeFilter::getContent)
            && sameContents(getDurationFilters(), other.getDurationFilters(), MiningDurationFilter::getContent);
    }

    /** Equal when {@link #contentsEquals} holds (DoKpisHaveSameContentFunction compares filter groups by equals). */
    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof MiningFilterGroup && contentsEquals((MiningFilterGroup) o));
    }

    @Override
    public int hashCode() {
        return MiningFilterGroup.class.hashCode();
    }

    private static <T> boolean sameContents(Collection<T> a, Collection<T> b, Function<T, List<Object>> content) {
        HashMultiset<List<Object>> left = HashMultiset.create();
        HashMultiset<List<Object>> right = HashMultiset.create();
        if (a != null) {
            a.forEach(filter -> left.add(content.apply(filter)));
        }
        if (b != null) {
            b.forEach(filter -> right.add(content.apply(filter)));
        }
        return left.equals(right);
    }

    @Override
    public String toString() {
        return "MiningFilterGroup{" + "id=" + id + ", activityFilters=" + activityFilters + ", sequenceFilters=" +
            sequenceFilters + ", categoricalAttributeFilters=" + categoricalAttributeFilters + ", durationFilters=" +
            durationFilters + '}';
    }
}
