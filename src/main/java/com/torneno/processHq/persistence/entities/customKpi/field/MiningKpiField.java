package com.torneno.processHq.persistence.entities.customKpi.field;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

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
import javax.persistence.Transient;

/**
 * Abstract root of a JOINED hierarchy: what a KPI looks at (an activity, a sequence or an
 * attribute value). Subtypes compare equal by what they select, not by id or KPI.
 */
@Entity
@Table(name = "mining_kpi_field")
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class MiningKpiField {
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

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "mining_kpi_id", nullable = false)
    public MiningKpi getMiningKpi() {
        return miningKpi;
    }

    public void setMiningKpi(MiningKpi miningKpi) {
        this.miningKpi = miningKpi;
    }

    @Transient
    public abstract MiningKpiFieldType getFieldType();

    /**
     * The field's selection as a value, e.g. to filter the cases on it.
     */
    @Transient
    public abstract MiningKpiKey getMiningKpiKey();

    @Override
    public boolean equals(Object o) {
        return this == o || (o != null && getClass() == o.getClass() &&
            getMiningKpiKey().equals(((MiningKpiField) o).getMiningKpiKey()));
    }

    @Override
    public int hashCode() {
        return getMiningKpiKey().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + "id=" + id + ", key=" + getMiningKpiKey() + '}';
    }
}
