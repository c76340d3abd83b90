package com.torneno.processHq.persistence.entities.customKpi;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * Abstract root of a JOINED hierarchy: what a KPI measures. Each subtype keeps its settings in
 * its own table, joined to mining_kpi_type through kpi_type_id.
 */
@Entity
@Table(name = "mining_kpi_type")
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class MiningKpiType {
    private Long id;
    private MiningKpi miningKpi;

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
    @JoinColumn(name = "mining_kpi_id", nullable = false)
    public MiningKpi getMiningKpi() {
        return miningKpi;
    }

    public void setMiningKpi(MiningKpi miningKpi) {
        this.miningKpi = miningKpi;
    }

    /**
     * Two types are equal when they are of the same class with the same settings; the id and the
     * KPI do not count. Subtypes with settings extend this.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || (o != null && getClass() == o.getClass());
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
