/*
 * Maps one row of mining_investigation as a JPA entity through property access, since the mapping
 * annotations sit on the getters. The goal, time-period and comparison-function enums are held in
 * transient properties. They reach their columns through private byte getters and setters that
 * convert to and from each enum's code. Each investigation points at one eagerly loaded
 * MiningScope and owns a lazily loaded list of MiningInsight rows that are saved and removed along
 * with it. equals, hashCode and toString span every field.
 */
package com.torneno.processHq.persistence.entities;

import java.util.List;
import java.util.Objects;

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
import javax.persistence.Transient;

@Entity
@Table(name = "mining_investigation")
public class MiningInvestigation {
    /**
     * Each constant matches a property name derived from a getter; PROP_GOAL_BYTE names the
     * private byte property behind the goal column, not the transient goal itself.
     */
    public static final String PROP_INVESTIGATION_ID = "id";
    public static final String PROP_MINING_SCOPE = "miningScope";
    public static final String PROP_NAME = "name";
    public static final String PROP_INSIGHTS = "insights";
    public static final String PROP_GOAL_BYTE = "goalByte";
    public static final String PROP_NUM_CASES = "numCases";
    public static final String PROP_ANALYSIS_START_TS = "analysisStartTs";
    public static final String PROP_ANALYSIS_END_TS = "analysisEndTs";

    private long id;
    private MiningScope miningScope;
    private String name;
    private InvestigationGoalType goal;
    private long numCases;
    private ProcessMiningFilterGroupAnalysisTimePeriodType analysisTimePeriod;
    private Long analysisStartTs;
    private Long analysisEndTs;
    private ProcessMiningFilterGroupComparisonFunctionType compareToFunction;
    private String creatorUuid;
    private long modifyTs;
    private List<MiningInsight> miningInsights;

    /**
     * The id is generated on insert, and its column is never included in updates afterwards.
     */
    @Id
    @GeneratedValue
    @Column(name = "id", updatable = false, nullable = false)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "mining_scope_id", nullable = false)
    public MiningScope getMiningScope() {
        return miningScope;
    }

    public void setMiningScope(MiningScope miningScope) {
        this.miningScope = miningScope;
    }

    @Column(name = "name", nullable = false, length = 255)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Transient, so the enum itself is not mapped; the stored value comes from getGoalByte below.
     */
    @Transient
    public InvestigationGoalType getGoal() {
        return goal;
    }

    public void setGoal(InvestigationGoalType goal) {
        this.goal = goal;
    }

    @Column(name = "goal", nullable = false)
    private byte getGoalByte() {
        // A null goal is written as the CASE_DURATION code, so an unset goal still satisfies the
        // not-null column, and reading that row back yields CASE_DURATION rather than null.
        return goal != null ? goal.getCode() : InvestigationGoalType.CASE_DURATION.getCode();
    }

    /**
     * The provider calls this when loading; the stored byte is decoded with
     * InvestigationGoalType.valueOf and routed through setGoal.
     */
    private void setGoalByte(byte type) {
        setGoal(InvestigationGoalType.valueOf(type));
    }

    @Column(name = "num_cases", nullable = false)
    public long getNumCases() {
        return numCases;
    }

    public void setNumCases(long numCases) {
        this.numCases = numCases;
    }

    @Transient
    public ProcessMiningFilterGroupAnalysisTimePeriodType getAnalysisTimePeriod() {
        return analysisTimePeriod;
    }

    public void setAnalysisTimePeriod(ProcessMiningFilterGroupAnalysisTimePeriodType analysisTimePeriod) {
        this.analysisTimePeriod = analysisTimePeriod;
    }

    @Column(name = "analysis_time_period", nullable = false)
    private byte getAnalysisTimePeriodByte() {
        // No default applies here, unlike goal: analysisTimePeriod must be set before the entity
        // is written, because its code is read directly.
        return analysisTimePeriod.getCode();
    }

    private void setAnalysisTimePeriodByte(byte type) {
        setAnalysisTimePeriod(ProcessMiningFilterGroupAnalysisTimePeriodType.valueOf(type));
    }

    @Column(name = "analysis_start_ts", nullable = false)
    public Long getAnalysisStartTs() {
        return analysisStartTs;
    }

    public void setAnalysisStartTs(Long analysisStartTs) {
        this.analysisStartTs = analysisStartTs;
    }

    @Column(name = "analysis_end_ts", nullable = false)
    public Long getAnalysisEndTs() {
        return analysisEndTs;
    }

    public void setAnalysisEndTs(Long analysisEndTs) {
        this.analysisEndTs = analysisEndTs;
    }

    @Transient
    public ProcessMiningFilterGroupComparisonFunctionType getCompareToFunction() {
        return compareToFunction;
    }

    public void setCompareToFunction(ProcessMiningFilterGroupComparisonFunctionType compareToFunction) {
        this.compareToFunction = compareToFunction;
    }

    /**
     * Although this column is nullable, the getter never writes null: an unset compareToFunction
     * is stored as the AVERAGE code and so loads back as AVERAGE.
     */
    @Column(name = "compare_to_function")
    private byte getComparisonFunctionByte() {
        return compareToFunction != null ?
            compareToFunction.getCode() :
            ProcessMiningFilterGroupComparisonFunctionType.AVERAGE.getCode();
    }

    private void setComparisonFunctionByte(byte type) {
        setCompareToFunction(ProcessMiningFilterGroupComparisonFunctionType.valueOf(type));
    }

    @Column(name = "creator_uuid", length = 255)
    public String getCreatorUuid() {
        return creatorUuid;
    }

    public void setCreatorUuid(String creatorUuid) {
        this.creatorUuid = creatorUuid;
    }

    @Column(name = "modify_ts", nullable = false)
    public long getModifyTs() {
        return modifyTs;
    }

    public void setModifyTs(long modifyTs) {
        this.modifyTs = modifyTs;
    }

    /**
     * mappedBy puts the foreign key on MiningInsight's investigation property, so an added insight
     * also needs that property pointing here. Cascade ALL carries saves and deletes to the
     * insights, and orphanRemoval deletes any insight dropped from the list.
     */
    @OneToMany(mappedBy = "investigation", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    public List<MiningInsight> getInsights() {
        return miningInsights;
    }

    public void setInsights(List<MiningInsight> miningInsights) {
        this.miningInsights = miningInsights;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MiningInvestigation)) return false;
        MiningInvestigation that = (MiningInvestigation) o;
        // Compares every field, including the whole scope and the insight list, so two instances
        // are equal only when all of their state matches.
        return id == that.getId() && Objects.equals(miningScope, that.getMiningScope()) &&
            Objects.equals(name, that.getName()) && Objects.equals(goal, that.getGoal()) &&
            Objects.equals(numCases, that.getNumCases()) && Objects.equals(creatorUuid, that.getCreatorUuid()) &&
            Objects.equals(analysisTimePeriod, that.getAnalysisTimePeriod()) &&
            Objects.equals(analysisStartTs, that.getAnalysisStartTs()) &&
            Objects.equals(analysisEndTs, that.getAnalysisEndTs()) &&
            Objects.equals(compareToFunction, that.getCompareToFunction()) &&
            Objects.equals(modifyTs, that.getModifyTs()) && Objects.equals(miningInsights, that.getInsights());
    }

    /**
     * Hashes the same fields that equals compares, so changing any of them while the instance sits
     * in a hash-based collection changes its hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, miningScope, name, goal, numCases, analysisTimePeriod, analysisStartTs, analysisEndTs,
            compareToFunction, creatorUuid, modifyTs, miningInsights);
    }

    @Override
    public String toString() {
        return "MiningInvestigation{" + "id=" + id + ", miningScope=" + scopeToString() + ", name='" + name + '\'' +
            ", goal=" + goal + ", numCases=" + numCases + ", analysisTimePeriod=" + analysisTimePeriod +
            ", analysisStartTs=" + analysisStartTs + ", analysisEndTs=" + analysisEndTs + ", compareToFunction=" +
            compareToFunction + ", creatorUuid='" + creatorUuid + '\'' + ", modifyTs=" + modifyTs +
            ", miningInsights=" + miningInsights + '}';
    }

    /**
     * Prints only the scope's id and name; miningScope must be set, since it is dereferenced
     * without a null check.
     */
    private String scopeToString() {
        return "MiningScope{" + "id=" + miningScope.getId() + ", name=" + miningScope.getName() + "}";
    }
}
