package com.torneno.processHq.persistence.entities;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Uses "Type safe"/static metamodel approach to make our Java code more typesafe when used with things like
 * the JPA Criteria API.
 */
@StaticMetamodel(MiningAnalysisTimeframe.class)
public abstract class MiningAnalysisTimeframe_ {

	public static volatile SingularAttribute<MiningAnalysisTimeframe, MiningInsight> insight;
	/**
	 * The time period is stored as a byte; start and end are Long timestamps. The JPA provider
	 * fills these fields at startup.
	 */
	public static volatile SingularAttribute<MiningAnalysisTimeframe, Byte> analysisTimePeriodByte;
	public static volatile SingularAttribute<MiningAnalysisTimeframe, Long> analysisEndTs;
	public static volatile SingularAttribute<MiningAnalysisTimeframe, Long> id;
	public static volatile SingularAttribute<MiningAnalysisTimeframe, Long> analysisStartTs;

	/**
	 * Must match the entity's property names, or string-based queries fail to resolve.
	 */
	public static final String INSIGHT = "insight";
	public static final String ANALYSIS_TIME_PERIOD_BYTE = "analysisTimePeriodByte";
	public static final String ANALYSIS_END_TS = "analysisEndTs";
	public static final String ID = "id";
	public static final String ANALYSIS_START_TS = "analysisStartTs";

}
