/*
 * JPA static metamodel for MiningKpiThreshold, so criteria queries can refer to its id, name,
 * threshold value, graph-display flag, owning MiningKpi and set of alerts with type checking. The
 * provider sets the attribute fields once the persistence unit is initialized.
 */
package com.torneno.processHq.persistence.entities.customKpi.alert;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningKpiThreshold.class)
public abstract class MiningKpiThreshold_ {
    /**
     * This is a set-valued attribute, so criteria queries reach individual alerts by joining
     * through it rather than reading it as a single value.
     */
    public static volatile SetAttribute<MiningKpiThreshold, MiningKpiAlert> alerts;
    public static volatile SingularAttribute<MiningKpiThreshold, MiningKpi> miningKpi;
    public static volatile SingularAttribute<MiningKpiThreshold, String> name;
    public static volatile SingularAttribute<MiningKpiThreshold, Double> thresholdValue;
    public static volatile SingularAttribute<MiningKpiThreshold, Long> id;
    public static volatile SingularAttribute<MiningKpiThreshold, Boolean> displayOnGraph;

    public static final String ALERTS = "alerts";
    public static final String MINING_KPI = "miningKpi";
    public static final String NAME = "name";
    public static final String THRESHOLD_VALUE = "thresholdValue";
    public static final String ID = "id";
    public static final String DISPLAY_ON_GRAPH = "displayOnGraph";
}
