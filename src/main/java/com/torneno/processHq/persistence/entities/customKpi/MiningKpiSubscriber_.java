/*
 * Static JPA metamodel for MiningKpiSubscriber. It gives Criteria queries typed paths to the KPI,
 * to the subscribing user and to the embedded composite key.
 */
package com.torneno.processHq.persistence.entities.customKpi;

import com.torneno.security.user.User;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningKpiSubscriber.class)
public abstract class MiningKpiSubscriber_ {
    public static volatile SingularAttribute<MiningKpiSubscriber, MiningKpi> miningKpi;
    public static volatile SingularAttribute<MiningKpiSubscriber, User> subscriber;
    /**
     * Path to the embedded key, whose own parts are described by MiningKpiSubscriberId_.
     */
    public static volatile SingularAttribute<MiningKpiSubscriber, MiningKpiSubscriberId> id;

    public static final String MINING_KPI = "miningKpi";
    public static final String SUBSCRIBER = "subscriber";
    public static final String ID = "id";
}
