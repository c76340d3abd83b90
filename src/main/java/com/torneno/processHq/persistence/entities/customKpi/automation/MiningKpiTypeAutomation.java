/*
 * JPA entity for the automation kind of MiningKpiType. Its own table uses the kpi_type_id column
 * to join to the parent's primary key, and it adds no columns of its own.
 */
package com.torneno.processHq.persistence.entities.customKpi.automation;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;

import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@Table(name = "mining_kpi_type_automation")
@PrimaryKeyJoinColumn(name = "kpi_type_id")
public class MiningKpiTypeAutomation extends MiningKpiType {
    @SuppressWarnings("squid:S00109")
    @Override
    public String toString() {
        // getMiningKpi() must be non-null here, or building the string throws a
        // NullPointerException.
        return "MiningKpiTypeAutomation{" +
                "id=" + getId() +
                ", mining_kpi_id=" + getMiningKpi().getId() +
                '}';
    }
}
