/*
 * JPA static metamodel for MiningKpiAlert. The persistence provider fills in the volatile
 * SingularAttribute fields at startup, and criteria queries use them, or the matching string
 * constants, to refer to the alert's threshold, last alert end time, id and enabled flag.
 */
package com.torneno.processHq.persistence.entities.customKpi.alert;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningKpiAlert.class)
public abstract class MiningKpiAlert_ {
    public static volatile SingularAttribute<MiningKpiAlert, MiningKpiThreshold> miningKpiThreshold;
    public static volatile SingularAttribute<MiningKpiAlert, Long> lastAlertEndTimeMs;
    public static volatile SingularAttribute<MiningKpiAlert, Long> id;
    public static volatile SingularAttribute<MiningKpiAlert, Boolean> enabled;

    public static final String MINING_KPI_THRESHOLD = "miningKpiThreshold";
    public static final String LAST_ALERT_END_TIME_MS = "lastAlertEndTimeMs";
    public static final String ID = "id";
    public static final String ENABLED = "enabled";
}
