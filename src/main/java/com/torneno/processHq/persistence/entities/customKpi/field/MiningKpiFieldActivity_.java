/*
 * Metamodel for the activity variant of MiningKpiField, adding a single String activity attribute
 * to the inherited id and miningKpi.
 */
package com.torneno.processHq.persistence.entities.customKpi.field;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningKpiFieldActivity.class)
public abstract class MiningKpiFieldActivity_ extends MiningKpiField_ {
    public static volatile SingularAttribute<MiningKpiFieldActivity, String> activity;

    public static final String ACTIVITY = "activity";
}
