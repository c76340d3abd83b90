/*
 * Maps the base row shared by every finding subtype: its insight, its position and three snapshot
 * numbers. Each subtype adds its own table joined by id. Deleting an insight row makes the
 * database remove its findings through the cascading foreign key, and subtype rows follow through
 * their own cascading join keys. Nothing here overrides equals, so findings are compared by
 * identity.
 */
package com.torneno.processHq.persistence.entities.finding;

import com.torneno.processHq.persistence.entities.MiningInsight;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

/**
 * Abstract root of a JOINED hierarchy: one factor of an insight, at its level (orderIndex, from
 * 1) with the impact, count and metric seen when the insight was saved.
 */
@Entity
@Table(name = "mining_insight_finding")
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class MiningInsightFinding {
    private Long id;
    /**
     * Lazy and required by its join column, so a finding cannot be flushed without its insight.
     */
    private MiningInsight insight;
    /**
     * Nullable Integer. The mapping enforces no uniqueness or order, so callers must assign the
     * levels.
     */
    private Integer orderIndex;
    /**
     * The three snapshots are separate nullable Long columns and do not depend on one another.
     */
    private Long snapshotImpact;
    private Long snapshotCount;
    private Long snapshotMetric;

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
    @JoinColumn(name = "insight_id", nullable = false)
    @OnDelete(action = OnDeleteAction.CASCADE)
    public MiningInsight getInsight() {
        return insight;
    }

    public void setInsight(MiningInsight insight) {
        this.insight = insight;
    }

    @Column(name = "order_index")
    public Integer getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(Integer orderIndex) {
        this.orderIndex = orderIndex;
    }

    @Column(name = "snapshot_impact")
    public Long getSnapshotImpact() {
        return snapshotImpact;
    }

    public void setSnapshotImpact(Long snapshotImpact) {
        this.snapshotImpact = snapshotImpact;
    }

    @Column(name = "snapshot_count")
    public Long getSnapshotCount() {
        return snapshotCount;
    }

    public void setSnapshotCount(Long snapshotCount) {
        this.snapshotCount = snapshotCount;
    }

    @Column(name = "snapshot_metric")
    public Long getSnapshotMetric() {
        return snapshotMetric;
    }

    public void setSnapshotMetric(Long snapshotMetric) {
        this.snapshotMetric = snapshotMetric;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so each subtype prints under its own name, and skips the
        // lazy insight so printing does not load it.
        return getClass().getSimpleName() + "{" + "id=" + id + ", orderIndex=" + orderIndex + ", snapshotImpact=" +
            snapshotImpact + ", snapshotCount=" + snapshotCount + ", snapshotMetric=" + snapshotMetric + '}';
    }
}
