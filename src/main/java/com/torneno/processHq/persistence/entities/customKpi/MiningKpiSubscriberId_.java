/*
 * Static JPA metamodel for the KPI-subscriber composite key, with typed paths for its two id parts
 * for Criteria predicates and their names as constants.
 */
package com.torneno.processHq.persistence.entities.customKpi;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningKpiSubscriberId.class)
public abstract class MiningKpiSubscriberId_ {
    public static volatile SingularAttribute<MiningKpiSubscriberId, Long> miningKpiId;
    public static volatile SingularAttribute<MiningKpiSubscriberId, Long> subscriberId;

    public static final String MINING_KPI_ID = "miningKpiId";
    public static final String SUBSCRIBER_ID = "subscriberId";
}
