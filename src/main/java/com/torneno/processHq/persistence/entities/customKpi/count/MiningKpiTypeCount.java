/*
 * Maps the count KPI type. It holds only the count option, stored as a nullable one-byte code in
 * its own table, joined on kpi_type_id. The enum accessors are transient, and the provider uses
 * the private Byte pair instead. Equality adds the option to the same-class test from
 * MiningKpiType.
 */
package com.torneno.processHq.persistence.entities.customKpi.count;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Counts what the KPI's fields select: occurrences or cases.
 */
@Entity
@Table(name = "mining_kpi_type_count")
@PrimaryKeyJoinColumn(name = "kpi_type_id")
public class MiningKpiTypeCount extends MiningKpiType {
    private KpiCountOption kpiCountOption;

    @Transient
    public KpiCountOption getKpiCountOption() {
        return kpiCountOption;
    }

    public void setKpiCountOption(KpiCountOption kpiCountOption) {
        this.kpiCountOption = kpiCountOption;
    }

    /**
     * A null code reads back as OCCURRENCE.
     */
    @Column(name = "kpi_count_option")
    private Byte getKpiCountOptionByte() {
        // Unlike MiningKpiCountType, an unset option is stored here as NULL rather than as a
        // default code.
        return kpiCountOption != null ? kpiCountOption.getCode() : null;
    }

    /**
     * Private, but the provider calls it on load through property access.
     */
    private void setKpiCountOptionByte(Byte code) {
        setKpiCountOption(KpiCountOption.valueOf(code));
    }

    @Override
    public boolean equals(Object o) {
        // The cast is valid once super.equals has confirmed the same class. For example, two
        // instances with OCCURRENCE are equal whatever their ids or KPIs.
        return super.equals(o) && kpiCountOption == ((MiningKpiTypeCount) o).kpiCountOption;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), kpiCountOption);
    }

    @Override
    public String toString() {
        return "MiningKpiTypeCount{" + "id=" + getId() + ", kpiCountOption=" + kpiCountOption + '}';
    }
}
