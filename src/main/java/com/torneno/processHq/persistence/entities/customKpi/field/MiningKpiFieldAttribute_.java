/*
 * Metamodel for the attribute variant of MiningKpiField. It adds String attributes for an
 * attribute category and its value to the inherited id and miningKpi, so criteria filters can use
 * both.
 */
package com.torneno.processHq.persistence.entities.customKpi.field;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningKpiFieldAttribute.class)
public abstract class MiningKpiFieldAttribute_ extends MiningKpiField_ {
    public static volatile SingularAttribute<MiningKpiFieldAttribute, String> attributeCategory;
    public static volatile SingularAttribute<MiningKpiFieldAttribute, String> attributeValue;

    public static final String ATTRIBUTE_CATEGORY = "attributeCategory";
    public static final String ATTRIBUTE_VALUE = "attributeValue";
}
