/*
 * JPA static metamodel for the error configuration entity. The provider populates its attribute
 * fields at startup for type-checked Criteria queries, and the string constants repeat the
 * attribute names.
 */
package com.torneno.processHq.persistence.entities;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Uses "Type safe"/static metamodel approach to make our Java code more typesafe when used with things like
 * the JPA Criteria API.
 */
@StaticMetamodel(MiningAnalysisErrorConfig.class)
public abstract class MiningAnalysisErrorConfig_ {

	public static volatile SingularAttribute<MiningAnalysisErrorConfig, Byte> errorConfigByte;
	/**
	 * successors is declared as a SetAttribute, so Criteria joins through it treat the collection
	 * as a set. The other attributes are single-valued.
	 */
	public static volatile SetAttribute<MiningAnalysisErrorConfig, MiningAnalysisErrorConfigSuccessor> successors;
	public static volatile SingularAttribute<MiningAnalysisErrorConfig, MiningProcessAnalysisConfig> miningProcessAnalysisConfig;
	public static volatile SingularAttribute<MiningAnalysisErrorConfig, Long> id;
	public static volatile SingularAttribute<MiningAnalysisErrorConfig, String> predecessor;

	/**
	 * Each constant must equal the matching field name exactly, since string-based paths resolve
	 * by name.
	 */
	public static final String ERROR_CONFIG_BYTE = "errorConfigByte";
	public static final String SUCCESSORS = "successors";
	public static final String MINING_PROCESS_ANALYSIS_CONFIG = "miningProcessAnalysisConfig";
	public static final String ID = "id";
	public static final String PREDECESSOR = "predecessor";

}
