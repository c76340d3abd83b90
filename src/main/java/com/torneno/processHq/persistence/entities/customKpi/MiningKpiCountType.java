/*
 * Maps a count KPI type that stores its option as a one-byte code and owns a set of count
 * configurations. Annotations sit on getters, so JPA uses property access. The provider therefore
 * reads and writes the option through the private byte accessors, while the enum accessors are
 * transient. Configurations are loaded eagerly with the type and saved or removed along with it.
 * Equality adds the option to the same-class test from MiningKpiType.
 */
package com.torneno.processHq.persistence.entities.customKpi;

import com.torneno.processHq.persistence.entities.EntityCollections;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * The older count KPI type: what is counted, with the count configurations it counts.
 */
@Entity
@Table(name = "mining_kpi_count_type")
@PrimaryKeyJoinColumn(name = "kpi_type_id")
public class MiningKpiCountType extends MiningKpiType {
    /**
     * Held as the enum for callers. Only its byte code reaches the table, through the private
     * accessors below.
     */
    private KpiCountOption kpiCountOption;
    private Set<MiningKpiCountConfiguration> kpiCountConfigurationSet = new HashSet<>();

    @Transient
    public KpiCountOption getKpiCountOption() {
        return kpiCountOption;
    }

    public void setKpiCountOption(KpiCountOption kpiCountOption) {
        this.kpiCountOption = kpiCountOption;
    }

    /**
     * A null option is written as the OCCURRENCE code and reads back as OCCURRENCE.
     */
    @Column(name = "kpi_count_option", nullable = false)
    private byte getKpiCountOptionByte() {
        // Returns a primitive byte, so the provider never receives a null for the nullable = false
        // column.
        return kpiCountOption != null ? kpiCountOption.getCode() : KpiCountOption.OCCURRENCE.getCode();
    }

    /**
     * Private, yet property access still makes the provider call it when it loads a row.
     */
    private void setKpiCountOptionByte(byte code) {
        setKpiCountOption(KpiCountOption.valueOf(code));
    }

    /**
     * mappedBy makes each configuration's kpiCountType the owning side. A configuration added to
     * this set is saved by the cascade, but its foreign key comes from that reference, so it must
     * point back here. Removing a configuration from the set deletes its row.
     */
    @OneToMany(mappedBy = "kpiCountType", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    public Set<MiningKpiCountConfiguration> getKpiCountConfigurationSet() {
        return kpiCountConfigurationSet;
    }

    /**
     * Keeps the collection that EntityCollections.replace returns instead of assigning the
     * argument. Hibernate rejects an orphanRemoval collection that is dropped in favour of a
     * different instance.
     */
    public void setKpiCountConfigurationSet(Set<MiningKpiCountConfiguration> kpiCountConfigurationSet) {
        this.kpiCountConfigurationSet = EntityCollections.replace(this.kpiCountConfigurationSet, kpiCountConfigurationSet);
    }

    @Override
    public boolean equals(Object o) {
        // The cast cannot fail, because super.equals is true only when o has exactly this class.
        // The option is an enum, so == compares it exactly, and two unset options are equal.
        return super.equals(o) && kpiCountOption == ((MiningKpiCountType) o).kpiCountOption;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), kpiCountOption);
    }

    @Override
    public String toString() {
        return "MiningKpiCountType{" + "id=" + getId() + ", kpiCountOption=" + kpiCountOption + '}';
    }
}
