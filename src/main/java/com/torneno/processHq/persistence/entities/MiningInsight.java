/*
 * Maps an insight row and the rows that hang off it, with every annotation on a getter, so JPA
 * reads and writes state through the accessors, including the private byte pair that stores the
 * warning flag. Saving the insight cascades to its findings, savings settings, timeframe and
 * comment group, while the KPI and investigation it points at must already exist. Findings,
 * savings settings and timeframe are mapped from their own side, so each child has to reference
 * this insight before a flush or its foreign key is not written. Metrics are value objects kept in
 * their own table.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.processHq.persistence.entities.collab.CollabGroup;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.persistence.entities.savings.MiningInsightSavingsCfg;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

/**
 * An insight saved for a KPI: its findings (in order), metrics, potential savings, analysis
 * timeframe and comment group. It may belong to an investigation.
 */
@Entity
@Table(name = "mining_insight")
public class MiningInsight {
    private Long id;
    private String name;
    private String notes;
    private String creatorUuid;
    private Long modifyTs;
    private WarnFlagOption warnFlagOption;
    private Long warnFlagTs;
    private MiningKpi miningKpi;
    private MiningInvestigation investigation;
    private List<MiningInsightFinding> insightFindings = new ArrayList<>();
    private List<MiningInsightMetric> insightMetrics = new ArrayList<>();
    private CollabGroup collabGroup;
    private MiningInsightSavingsCfg savingsCfg;
    private MiningAnalysisTimeframe miningAnalysisTimeframe;

    public MiningInsight() {
    }

    /**
     * A shallow copy that is not persisted: the related entities are shared, the findings and
     * metrics are copied into new lists.
     */
    public MiningInsight(MiningInsight other) {
        // The id is copied too, so the copy carries the same identity value as its source; only
        // the two lists are new objects, and a null list stays null rather than becoming empty.
        this.id = other.getId();
        this.name = other.getName();
        this.notes = other.getNotes();
        this.creatorUuid = other.getCreatorUuid();
        this.modifyTs = other.getModifyTs();
        this.warnFlagOption = other.getWarnFlagOption();
        this.warnFlagTs = other.getWarnFlagTs();
        this.miningKpi = other.getMiningKpi();
        this.investigation = other.getInvestigation();
        this.insightFindings = other.getInsightFindings() == null ? null : new ArrayList<>(other.getInsightFindings());
        this.insightMetrics = other.getInsightMetrics() == null ? null : new ArrayList<>(other.getInsightMetrics());
        this.collabGroup = other.getCollabGroup();
        this.savingsCfg = other.getSavingsCfg();
        this.miningAnalysisTimeframe = other.getMiningAnalysisTimeframe();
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

    @Column(name = "name", length = 255)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Column(name = "notes", length = 4000)
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    @Column(name = "creator_uuid", length = 255)
    public String getCreatorUuid() {
        return creatorUuid;
    }

    public void setCreatorUuid(String creatorUuid) {
        this.creatorUuid = creatorUuid;
    }

    @Column(name = "modify_ts")
    public Long getModifyTs() {
        return modifyTs;
    }

    public void setModifyTs(Long modifyTs) {
        this.modifyTs = modifyTs;
    }

    /**
     * Not a column itself; the stored value is the byte code written by the private accessor pair
     * below.
     */
    @Transient
    public WarnFlagOption getWarnFlagOption() {
        return warnFlagOption;
    }

    public void setWarnFlagOption(WarnFlagOption warnFlagOption) {
        this.warnFlagOption = warnFlagOption;
    }

    /**
     * Stores the option's code, and a null option as a null column; JPA reaches this private pair
     * because the mapping uses property access.
     */
    @Column(name = "warn_flag_option")
    private Byte getWarnFlagOptionByte() {
        return warnFlagOption != null ? warnFlagOption.getCode() : null;
    }

    private void setWarnFlagOptionByte(Byte code) {
        setWarnFlagOption(WarnFlagOption.valueOf(code));
    }

    @Column(name = "warn_flag_ts")
    public Long getWarnFlagTs() {
        return warnFlagTs;
    }

    public void setWarnFlagTs(Long warnFlagTs) {
        this.warnFlagTs = warnFlagTs;
    }

    /**
     * Loaded with the insight every time; there is no cascade, so the KPI must be persisted
     * beforehand and is not removed together with the insight.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "mining_kpi_id")
    public MiningKpi getMiningKpi() {
        return miningKpi;
    }

    public void setMiningKpi(MiningKpi miningKpi) {
        this.miningKpi = miningKpi;
    }

    /**
     * The investigation the insight was saved in; null for an insight saved on its own.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "mining_investigation_id")
    public MiningInvestigation getInvestigation() {
        return investigation;
    }

    public void setInvestigation(MiningInvestigation investigation) {
        this.investigation = investigation;
    }

    /**
     * Loaded sorted by each finding's orderIndex, so the list order after a reload comes from that
     * property, not from insertion order; removing a finding from the list deletes its row on
     * flush.
     */
    @OneToMany(mappedBy = "insight", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("orderIndex")
    public List<MiningInsightFinding> getInsightFindings() {
        return insightFindings;
    }

    public void setInsightFindings(List<MiningInsightFinding> insightFindings) {
        this.insightFindings = EntityCollections.replace(this.insightFindings, insightFindings);
    }

    /**
     * Rows in mining_insight_metric are keyed by insight_id and carry a database-side cascade, so
     * deleting the insight row also removes its metric rows.
     */
    @ElementCollection
    @OnDelete(action = OnDeleteAction.CASCADE)
    @CollectionTable(name = "mining_insight_metric")
    @JoinColumn(name = "insight_id")
    public List<MiningInsightMetric> getInsightMetrics() {
        return insightMetrics;
    }

    public void setInsightMetrics(List<MiningInsightMetric> insightMetrics) {
        this.insightMetrics = EntityCollections.replace(this.insightMetrics, insightMetrics);
    }

    /**
     * The insight owns this link through collab_group_id and cascades every operation to the
     * group; without orphanRemoval, setting a different group does not delete the previous one.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "collab_group_id")
    public CollabGroup getCollabGroup() {
        return collabGroup;
    }

    public void setCollabGroup(CollabGroup collabGroup) {
        this.collabGroup = collabGroup;
    }

    /**
     * The savings row holds the foreign key through its insight property; setting null or another
     * object deletes the existing row on flush through orphanRemoval.
     */
    @OneToOne(mappedBy = "insight", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    public MiningInsightSavingsCfg getSavingsCfg() {
        return savingsCfg;
    }

    public void setSavingsCfg(MiningInsightSavingsCfg savingsCfg) {
        this.savingsCfg = savingsCfg;
    }

    /**
     * Mapped like the savings settings: the timeframe row holds the foreign key and is deleted
     * when replaced or cleared.
     */
    @OneToOne(mappedBy = "insight", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    public MiningAnalysisTimeframe getMiningAnalysisTimeframe() {
        return miningAnalysisTimeframe;
    }

    public void setMiningAnalysisTimeframe(MiningAnalysisTimeframe miningAnalysisTimeframe) {
        this.miningAnalysisTimeframe = miningAnalysisTimeframe;
    }

    /**
     * Prints only scalar fields, so logging an insight does not load its lazy collections or its
     * investigation.
     */
    @Override
    public String toString() {
        return "MiningInsight{" + "id=" + id + ", name='" + name + '\'' + ", creatorUuid='" + creatorUuid + '\'' +
            ", modifyTs=" + modifyTs + ", warnFlagOption=" + warnFlagOption + ", warnFlagTs=" + warnFlagTs + '}';
    }
}
