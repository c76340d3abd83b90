/*
 * Maps one insight's savings setup to a table row, with one row per insight and a required
 * insight_id. The mapping annotations sit on the getters, so JPA reads and writes every column
 * through the getter and setter pairs. That is what lets the private byte accessors store the
 * timeframe and unit enums as small codes, while callers only ever see the enum values. Deleting
 * the insight row deletes this row through the database foreign key. toString leaves out the lazy
 * insight and the audit columns.
 */
package com.torneno.processHq.persistence.entities.savings;

import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.security.audit.AuditInfo;

import javax.persistence.Column;
import javax.persistence.Embedded;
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
 * The potential savings set up for an insight: the share of the impact that could be saved, over
 * which timeframe and in which unit, and the savings computed when it was saved.
 */
@Entity
@Table(name = "mining_insight_savings_cfg")
public class MiningInsightSavingsCfg {

    /**
     * The comparison basis names stored in comparisonBasisType. LAST_LEVEL compares against the
     * view with every finding but the last one; any other value compares against the view alone.
     */
    public enum ComparisonBasis {
        LAST_LEVEL
    }

    /**
     * Stays 0 on a new object until the generated key is assigned on persist.
     */
    private long id;
    private MiningInsight insight;
    /**
     * Stored as free text up to 255 characters. Nothing here checks it against ComparisonBasis, so
     * values such as "AVERAGE" are kept exactly as given.
     */
    private String comparisonBasisType;
    /**
     * Held as a percentage, not a fraction: 50.0 means half of the impact, as the savings
     * calculation in the tests applies it (× 0.5).
     */
    private double potentialPercentage;
    /**
     * The savings figure stored when the configuration was saved. It is only read back from this
     * field and is never recomputed here.
     */
    private double snapshotSavings;
    private PotentialSavingsTimeframe timeframe;
    private PotentialSavingsUnit unit;
    private AuditInfo auditInfo;

    @Id
    @GeneratedValue
    @Column(name = "id", updatable = false, nullable = false)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Lazy, so loading this row does not load the insight. OnDelete makes the schema cascade the
     * delete from the insight row to this one, without Hibernate loading this entity first.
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

    @Column(name = "comparison_basis_type", length = 255)
    public String getComparisonBasisType() {
        return comparisonBasisType;
    }

    public void setComparisonBasisType(String comparisonBasisType) {
        this.comparisonBasisType = comparisonBasisType;
    }

    @Column(name = "potential_percentage", nullable = false)
    public double getPotentialPercentage() {
        return potentialPercentage;
    }

    public void setPotentialPercentage(double potentialPercentage) {
        this.potentialPercentage = potentialPercentage;
    }

    @Column(name = "snapshot_savings", nullable = false)
    public double getSnapshotSavings() {
        return snapshotSavings;
    }

    public void setSnapshotSavings(double snapshotSavings) {
        this.snapshotSavings = snapshotSavings;
    }

    /**
     * Transient, so JPA does not try to map the enum object itself. The timeframe column is read
     * and written only through getTimeframeByte and setTimeframeByte.
     */
    @Transient
    public PotentialSavingsTimeframe getTimeframe() {
        return timeframe;
    }

    public void setTimeframe(PotentialSavingsTimeframe timeframe) {
        this.timeframe = timeframe;
    }

    @Column(name = "timeframe")
    private Byte getTimeframeByte() {
        // A null timeframe is stored as a NULL column rather than as a code.
        return timeframe != null ? timeframe.getCode() : null;
    }

    private void setTimeframeByte(Byte code) {
        // Goes through setTimeframe, so a value loaded from the database and a value set by code
        // end up in the same field. A NULL column gives a null timeframe.
        setTimeframe(code != null ? PotentialSavingsTimeframe.valueOf(code.byteValue()) : null);
    }

    @Transient
    public PotentialSavingsUnit getUnit() {
        return unit;
    }

    public void setUnit(PotentialSavingsUnit unit) {
        this.unit = unit;
    }

    @Column(name = "unit")
    private Byte getUnitByte() {
        // Same scheme as the timeframe: the enum's byte code is stored, or NULL when no unit is
        // set.
        return unit != null ? unit.getCode() : null;
    }

    private void setUnitByte(Byte code) {
        setUnit(code != null ? PotentialSavingsUnit.valueOf(code.byteValue()) : null);
    }

    /**
     * The audit fields are columns of this same table, not a separate entity.
     */
    @Embedded
    public AuditInfo getAuditInfo() {
        return auditInfo;
    }

    public void setAuditInfo(AuditInfo auditInfo) {
        this.auditInfo = auditInfo;
    }

    @Override
    public String toString() {
        // Leaves out the insight and auditInfo, so printing an entity never touches the lazy
        // association.
        return "MiningInsightSavingsCfg{" + "id=" + id + ", comparisonBasisType='" + comparisonBasisType + '\'' +
            ", potentialPercentage=" + potentialPercentage + ", snapshotSavings=" + snapshotSavings + ", timeframe=" +
            timeframe + ", unit=" + unit + '}';
    }
}
