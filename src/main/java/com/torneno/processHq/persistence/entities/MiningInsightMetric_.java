package com.torneno.processHq.persistence.entities;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Uses "Type safe"/static metamodel approach to make our Java code more typesafe when used with things like
 * the JPA Criteria API.
 */
@StaticMetamodel(MiningInsightMetric.class)
public abstract class MiningInsightMetric_ {

	/**
	 * The JPA provider fills these at startup. The string constants must match the property names.
	 */
	public static volatile SingularAttribute<MiningInsightMetric, String> metricKey;
	public static volatile SingularAttribute<MiningInsightMetric, Double> metricValue;

	public static final String METRIC_KEY = "metricKey";
	public static final String METRIC_VALUE = "metricValue";

}
