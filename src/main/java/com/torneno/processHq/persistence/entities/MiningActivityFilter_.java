/*
 * JPA static metamodel for the activity filter entity. The persistence provider fills the volatile
 * attribute fields when the persistence unit starts, so Criteria queries can refer to entity
 * attributes with type checking. The string constants give the same attribute names for
 * string-based paths.
 */
package com.torneno.processHq.persistence.entities;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Uses "Type safe"/static metamodel approach to make our Java code more typesafe when used with things like
 * the JPA Criteria API.
 */
@StaticMetamodel(MiningActivityFilter.class)
public abstract class MiningActivityFilter_ {

    /**
     * These fields stay null until the persistence unit has been initialised, so use them only
     * after startup.
     */
    public static volatile SingularAttribute<MiningActivityFilter, Boolean> isEndpointFilter;
    public static volatile SingularAttribute<MiningActivityFilter, MiningFilterGroup> filterGroup;
    public static volatile SingularAttribute<MiningActivityFilter, String> activityName;
    public static volatile SingularAttribute<MiningActivityFilter, Long> id;
    public static volatile SingularAttribute<MiningActivityFilter, Boolean> inverted;
    public static volatile SingularAttribute<MiningActivityFilter, Boolean> isStartFilter;
    public static volatile SingularAttribute<MiningActivityFilter, Long> createdTs;

    /**
     * Each string must equal the attribute field name it mirrors; for example, IS_ENDPOINT_FILTER
     * is "isEndpointFilter". Otherwise, string-based lookups miss the attribute.
     */
    public static final String IS_ENDPOINT_FILTER = "isEndpointFilter";
    public static final String FILTER_GROUP = "filterGroup";
    public static final String ACTIVITY_NAME = "activityName";
    public static final String ID = "id";
    public static final String INVERTED = "inverted";
    public static final String IS_START_FILTER = "isStartFilter";
    public static final String CREATED_TS = "createdTs";
}
