/*
 * JPA static metamodel for the MiningInsight entity, used to build type-checked Criteria queries.
 * The persistence provider fills the volatile static attribute fields when the persistence unit
 * starts, so they are null before then. Each attribute also has a String constant with the same
 * name for string-based paths, and these names must keep matching the entity's fields.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.processHq.persistence.entities.collab.CollabGroup;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.persistence.entities.savings.MiningInsightSavingsCfg;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningInsight.class)
public abstract class MiningInsight_ {

	public static volatile SingularAttribute<MiningInsight, String> notes;
	public static volatile SingularAttribute<MiningInsight, MiningKpi> miningKpi;
	public static volatile SingularAttribute<MiningInsight, String> creatorUuid;
	public static volatile SingularAttribute<MiningInsight, Long> warnFlagTs;
	public static volatile SingularAttribute<MiningInsight, Long> modifyTs;
	/**
	 * ListAttribute, unlike SingularAttribute, marks insightFindings as a list-valued association,
	 * so queries must join it rather than read it with a plain get.
	 */
	public static volatile ListAttribute<MiningInsight, MiningInsightFinding> insightFindings;
	public static volatile SingularAttribute<MiningInsight, CollabGroup> collabGroup;
	public static volatile SingularAttribute<MiningInsight, MiningInsightSavingsCfg> savingsCfg;
	public static volatile SingularAttribute<MiningInsight, MiningAnalysisTimeframe> miningAnalysisTimeframe;
	public static volatile SingularAttribute<MiningInsight, String> name;
	public static volatile ListAttribute<MiningInsight, MiningInsightMetric> insightMetrics;
	public static volatile SingularAttribute<MiningInsight, Long> id;
	/**
	 * Holds a Byte, the same type WarnFlagOption.valueOf(Byte) takes, so values read through this
	 * attribute can be turned into a WarnFlagOption there.
	 */
	public static volatile SingularAttribute<MiningInsight, Byte> warnFlagOptionByte;

	/**
	 * If an entity field is renamed, both the typed attribute above and this constant must change,
	 * or string-based paths fail at query time.
	 */
	public static final String NOTES = "notes";
	public static final String MINING_KPI = "miningKpi";
	public static final String CREATOR_UUID = "creatorUuid";
	public static final String WARN_FLAG_TS = "warnFlagTs";
	public static final String MODIFY_TS = "modifyTs";
	public static final String INSIGHT_FINDINGS = "insightFindings";
	public static final String COLLAB_GROUP = "collabGroup";
	public static final String SAVINGS_CFG = "savingsCfg";
	public static final String MINING_ANALYSIS_TIMEFRAME = "miningAnalysisTimeframe";
	public static final String NAME = "name";
	public static final String INSIGHT_METRICS = "insightMetrics";
	public static final String ID = "id";
	public static final String WARN_FLAG_OPTION_BYTE = "warnFlagOptionByte";

}
