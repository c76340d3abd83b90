/*
 * Maps the statistic KPI type: a free-text unit label and a measure option that picks the
 * statistic. The option is stored as a nullable byte through private accessors that the provider
 * calls. Equality covers both settings after the class check in MiningKpiType.
 */
package com.torneno.processHq.persistence.entities.customKpi.statistic;

import com.torneno.processHq.persistence.entities.customKpi.KpiMeasureOption;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A statistic (average, median, ...) of a numeric attribute, shown with the given unit text.
 */
@Entity
@Table(name = "mining_kpi_type_statistic")
@PrimaryKeyJoinColumn(name = "kpi_type_id")
public class MiningKpiTypeStatistic extends MiningKpiType {
    /**
     * Free text of at most 255 characters. Nothing here checks it against a list of units.
     */
    private String kpiUnit;
    /**
     * Transient as an enum, so only its code reaches kpi_measure_option.
     */
    private KpiMeasureOption kpiMeasureOption;

    @Column(name = "kpi_unit", length = 255)
    public String getKpiUnit() {
        return kpiUnit;
    }

    public void setKpiUnit(String kpiUnit) {
        this.kpiUnit = kpiUnit;
    }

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
        // An unset measure is written as NULL.
        return kpiMeasureOption != null ? kpiMeasureOption.getCode() : null;
    }

    private void setKpiMeasureOptionByte(Byte code) {
        setKpiMeasureOption(KpiMeasureOption.valueOf(code));
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        MiningKpiTypeStatistic that = (MiningKpiTypeStatistic) o;
        // String equality is exact and case-sensitive, so units "ms" and "MS" give two unequal
        // types. Two null units are equal.
        return Objects.equals(kpiUnit, that.kpiUnit) && kpiMeasureOption == that.kpiMeasureOption;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), kpiUnit, kpiMeasureOption);
    }

    @Override
    public String toString() {
        return "MiningKpiTypeStatistic{" + "id=" + getId() + ", kpiUnit='" + kpiUnit + '\'' + ", kpiMeasureOption=" +
            kpiMeasureOption + '}';
    }
}
