/*
 * Abstract JPA root for KPI count configurations, stored in mining_kpi_count_cfg with JOINED
 * inheritance. Each concrete subclass therefore keeps its own fields in a separate table joined to
 * this one by id. The root carries only the generated id and a required, eagerly loaded
 * MiningKpiCountType.
 */
package com.torneno.processHq.persistence.entities.customKpi;

import java.util.Objects;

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

@Entity
@Table(name = "mining_kpi_count_cfg")
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class MiningKpiCountConfiguration {
    private long id;
    private MiningKpiCountType kpiCountType;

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
    @JoinColumn(name = "mining_kpi_count_type_id", nullable = false)
    public MiningKpiCountType getKpiCountType() {
        return kpiCountType;
    }

    public void setKpiCountType(MiningKpiCountType kpiCountType) {
        this.kpiCountType = kpiCountType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof check accepts any subclass, and only id and kpiCountType are compared, so
        // subclass fields play no part unless a subclass overrides this.
        if (!(o instanceof MiningKpiCountConfiguration)) return false;
        MiningKpiCountConfiguration that = (MiningKpiCountConfiguration) o;
        return id == that.id && Objects.equals(kpiCountType, that.kpiCountType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, kpiCountType);
    }

    @Override
    public String toString() {
        // Prints only the count type's id; kpiCountType must be non-null here, since it is
        // dereferenced directly.
        return "MiningKpiCountConfiguration{" + "id=" + id + ", kpiCountTypeId=" + kpiCountType.getId() + '}';
    }
}
