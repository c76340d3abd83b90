/*
 * JPA static metamodel for MiningProcessAnalysisConfig, giving typed Criteria handles that the
 * provider sets when the persistence unit starts, plus matching name constants. It links a config
 * to a MiningProcess, a default MiningScope and a set of error configs.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.miningdatasync.data.MiningProcess;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningProcessAnalysisConfig.class)
public abstract class MiningProcessAnalysisConfig_ {

	public static volatile SingularAttribute<MiningProcessAnalysisConfig, String> currency;
	public static volatile SingularAttribute<MiningProcessAnalysisConfig, Long> id;
	/**
	 * Declared as a SetAttribute, so the error configs form an unordered collection that Criteria
	 * queries reach through a join.
	 */
	public static volatile SetAttribute<MiningProcessAnalysisConfig, MiningAnalysisErrorConfig> miningErrorConfigs;
	public static volatile SingularAttribute<MiningProcessAnalysisConfig, String> costCustomFieldUuid;
	public static volatile SingularAttribute<MiningProcessAnalysisConfig, MiningScope> defaultScope;
	/**
	 * The target type comes from a separate package.
	 */
	public static volatile SingularAttribute<MiningProcessAnalysisConfig, MiningProcess> miningProcess;

	public static final String CURRENCY = "currency";
	public static final String ID = "id";
	public static final String MINING_ERROR_CONFIGS = "miningErrorConfigs";
	public static final String COST_CUSTOM_FIELD_UUID = "costCustomFieldUuid";
	public static final String DEFAULT_SCOPE = "defaultScope";
	public static final String MINING_PROCESS = "miningProcess";

}
