package com.torneno.processHq.persistence.entities;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Uses "Type safe"/static metamodel approach to make our Java code more typesafe when used with things like
 * the JPA Criteria API.
 */
@StaticMetamodel(MiningAnalysisErrorConfigSuccessor.class)
public abstract class MiningAnalysisErrorConfigSuccessor_ {

	/**
	 * Filled by the JPA provider at startup; null before the persistence unit initialises.
	 */
	public static volatile SingularAttribute<MiningAnalysisErrorConfigSuccessor, MiningAnalysisErrorConfig> miningAnalysisErrorConfig;
	public static volatile SingularAttribute<MiningAnalysisErrorConfigSuccessor, String> successor;
	public static volatile SingularAttribute<MiningAnalysisErrorConfigSuccessor, Long> id;

	/**
	 * These must match the entity's property names exactly.
	 */
	public static final String MINING_ANALYSIS_ERROR_CONFIG = "miningAnalysisErrorConfig";
	public static final String SUCCESSOR = "successor";
	public static final String ID = "id";

}
