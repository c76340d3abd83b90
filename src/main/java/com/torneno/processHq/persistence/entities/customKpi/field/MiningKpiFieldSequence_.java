/*
 * Metamodel for the sequence variant of MiningKpiField, exposing from and to activity names and a
 * direct-follower flag alongside the inherited id and miningKpi.
 */
package com.torneno.processHq.persistence.entities.customKpi.field;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningKpiFieldSequence.class)
public abstract class MiningKpiFieldSequence_ extends MiningKpiField_ {
    public static volatile SingularAttribute<MiningKpiFieldSequence, String> toActivity;
    /**
     * The Boolean attribute's name keeps the "is" prefix, so string-based queries must use
     * "isDirectFollower".
     */
    public static volatile SingularAttribute<MiningKpiFieldSequence, Boolean> isDirectFollower;
    public static volatile SingularAttribute<MiningKpiFieldSequence, String> fromActivity;

    public static final String TO_ACTIVITY = "toActivity";
    public static final String IS_DIRECT_FOLLOWER = "isDirectFollower";
    public static final String FROM_ACTIVITY = "fromActivity";
}
