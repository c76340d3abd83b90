/*
 * Static JPA metamodel for MiningKpiType: typed paths to its id and to its linked KPI, plus name
 * constants.
 */
package com.torneno.processHq.persistence.entities.customKpi;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningKpiType.class)
public abstract class MiningKpiType_ {
	public static volatile SingularAttribute<MiningKpiType, MiningKpi> miningKpi;
	public static volatile SingularAttribute<MiningKpiType, Long> id;
	
	public static final String MINING_KPI = "miningKpi";
	public static final String ID = "id";
}
