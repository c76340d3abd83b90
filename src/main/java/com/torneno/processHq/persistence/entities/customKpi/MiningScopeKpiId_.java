/*
 * Static JPA metamodel for the scope-KPI composite key. Its id paths are typed Long although the
 * key fields are primitive longs, and the constants give their names.
 */
package com.torneno.processHq.persistence.entities.customKpi;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningScopeKpiId.class)
public abstract class MiningScopeKpiId_ {
	public static volatile SingularAttribute<MiningScopeKpiId, Long> scopeId;
	public static volatile SingularAttribute<MiningScopeKpiId, Long> kpiId;

	public static final String SCOPE_ID = "scopeId";
	public static final String KPI_ID = "kpiId";
}
