/*
 * Maps the duration KPI type. A measure option picks the statistic, and a unit option sets the
 * display unit; each is stored in its own nullable byte column. Property access makes the provider
 * go through the private Byte accessors, which convert codes and enums with getCode and valueOf.
 * Two instances are equal when they share this class and both options match.
 */
package com.torneno.processHq.persistence.entities.customKpi.duration;

import com.torneno.processHq.persistence.entities.customKpi.KpiMeasureOption;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Measures a duration (of the case, or what the KPI's fields select) with a statistic, shown in
 * the given unit.
 */
@Entity
@Table(name = "mining_kpi_type_duration")
@PrimaryKeyJoinColumn(name = "kpi_type_id")
public class MiningKpiTypeDuration extends MiningKpiType {
    /**
     * Transient in itself; it reaches the kpi_measure_option column only as its byte code.
     */
    private KpiMeasureOption kpiMeasureOption;
    /**
     * Stored separately from the measure, in kpi_unit_option, so either option can be unset
     * without the other.
     */
    private KpiDurationUnitOption kpiUnitOption;

    @Transient
    public KpiMeasureOption getKpiMeasureOption() {
        return kpiMeasureOption;
    }

    public void setKpiMeasureOption(KpiMeasureOption kpiMeasureOption) {
        this.kpiMeasureOption = kpiMeasureOption;
    }

    /**
     * A null code reads back as MEDIAN.
     */
    @Column(name = "kpi_measure_option")
    private Byte getKpiMeasureOptionByte() {
        // An unset measure is written as NULL. The enum is restored only when the row is read.
        return kpiMeasureOption != null ? kpiMeasureOption.getCode() : null;
    }

    private void setKpiMeasureOptionByte(Byte code) {
        setKpiMeasureOption(KpiMeasureOption.valueOf(code));
    }

    @Transient
    public KpiDurationUnitOption getKpiUnitOption() {
        return kpiUnitOption;
    }

    public void setKpiUnitOption(KpiDurationUnitOption kpiUnitOption) {
        this.kpiUnitOption = kpiUnitOption;
    }

    /**
     * A null code reads back as AUTOMATIC.
     */
    @Column(name = "kpi_unit_option")
    private Byte getKpiUnitOptionByte() {
        // Same pattern as the measure code, with an unset unit written as NULL.
        return kpiUnitOption != null ? kpiUnitOption.getCode() : null;
    }

    private void setKpiUnitOptionByte(Byte code) {
        setKpiUnitOption(KpiDurationUnitOption.valueOf(code));
    }

    @Override
    public boolean equals(Object o) {
        // Rules out null, other classes and subclasses before the cast below.
        if (!super.equals(o)) {
            return false;
        }
        MiningKpiTypeDuration that = (MiningKpiTypeDuration) o;
        // Both options are enums, so identity comparison is exact. For example, MEDIAN with
        // AUTOMATIC equals another MEDIAN with AUTOMATIC, but not MEDIAN with a different unit.
        return kpiMeasureOption == that.kpiMeasureOption && kpiUnitOption == that.kpiUnitOption;
    }

    @Override
    public int hashCode() {
        // Uses the same inputs that equals compares, so equal instances always get equal hashes.
        return Objects.hash(super.hashCode(), kpiMeasureOption, kpiUnitOption);
    }

    @Override
    public String toString() {
        return "MiningKpiTypeDuration{" + "id=" + getId() + ", kpiMeasureOption=" + kpiMeasureOption +
            ", kpiUnitOption=" + kpiUnitOption + '}';
    }
}
