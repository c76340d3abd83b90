/*
 * JPA entity, one-to-one with a MiningInsight, holding the insight_id foreign key. The period type
 * is not mapped directly. It is stored as a nullable byte code through private accessors. A
 * missing period is written as null and reads back as null.
 */
package com.torneno.processHq.persistence.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

/**
 * The time window an insight was found in: a period type and, for a custom period, its bounds.
 */
@Entity
@Table(name = "mining_analysis_timeframe")
public class MiningAnalysisTimeframe {
    private Long id;
    /**
     * This side holds insight_id. The column is required, so the insight must be set before the
     * row is flushed.
     */
    private MiningInsight insight;
    private ProcessMiningFilterGroupAnalysisTimePeriodType analysisTimePeriod;
    private Long analysisStartTs;
    private Long analysisEndTs;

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
     * Loaded lazily. The database deletes this row when its insight row is deleted.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "insight_id", nullable = false)
    @OnDelete(action = OnDeleteAction.CASCADE)
    public MiningInsight getInsight() {
        return insight;
    }

    public void setInsight(MiningInsight insight) {
        this.insight = insight;
    }

    /**
     * Transient: the analysis_time_period column is handled by the byte accessors below.
     */
    @Transient
    public ProcessMiningFilterGroupAnalysisTimePeriodType getAnalysisTimePeriod() {
        return analysisTimePeriod;
    }

    public void setAnalysisTimePeriod(ProcessMiningFilterGroupAnalysisTimePeriodType analysisTimePeriod) {
        this.analysisTimePeriod = analysisTimePeriod;
    }

    @Column(name = "analysis_time_period")
    private Byte getAnalysisTimePeriodByte() {
        // Unlike error configs, there is no default code: null is stored as SQL null.
        return analysisTimePeriod != null ? analysisTimePeriod.getCode() : null;
    }

    private void setAnalysisTimePeriodByte(Byte code) {
        // A null column gives a null period. Otherwise the enum is found by its code.
        setAnalysisTimePeriod(code != null ? ProcessMiningFilterGroupAnalysisTimePeriodType.valueOf(code) : null);
    }

    /**
     * Both bounds are nullable and are stored exactly as set. Nothing here ties them to the period
     * type.
     */
    @Column(name = "analysis_start_ts")
    public Long getAnalysisStartTs() {
        return analysisStartTs;
    }

    public void setAnalysisStartTs(Long analysisStartTs) {
        this.analysisStartTs = analysisStartTs;
    }

    @Column(name = "analysis_end_ts")
    public Long getAnalysisEndTs() {
        return analysisEndTs;
    }

    public void setAnalysisEndTs(Long analysisEndTs) {
        this.analysisEndTs = analysisEndTs;
    }

    @Override
    public String toString() {
        return "MiningAnalysisTimeframe{" + "id=" + id + ", analysisTimePeriod=" + analysisTimePeriod +
            ", analysisStartTs=" + analysisStartTs + ", analysisEndTs=" + analysisEndTs + '}';
    }
}
