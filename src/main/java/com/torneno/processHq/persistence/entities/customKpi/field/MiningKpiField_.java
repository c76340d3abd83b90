/*
 * Base metamodel for MiningKpiField, holding the id and the owning MiningKpi. The activity,
 * attribute and sequence metamodels inherit these by extending this class.
 */
package com.torneno.processHq.persistence.entities.customKpi.field;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningKpiField.class)
public abstract class MiningKpiField_ {
    public static volatile SingularAttribute<MiningKpiField, MiningKpi> miningKpi;
    public static volatile SingularAttribute<MiningKpiField, Long> id;

    public static final String MINING_KPI = "miningKpi";
    public static final String ID = "id";
}
