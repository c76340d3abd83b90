/*
 * Static JPA metamodel for MiningKpi, filled by the persistence provider at startup. Criteria
 * queries use its single-valued attributes for direct paths and its set-valued attributes for
 * joins to subscribers, thresholds and fields. The string constants name each attribute for
 * name-based lookups.
 */
package com.torneno.processHq.persistence.entities.customKpi;

import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.customKpi.alert.MiningKpiThreshold;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.security.audit.AuditInfo;
import com.torneno.security.user.User;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningKpi.class)
public abstract class MiningKpi_ {
	public static volatile SingularAttribute<MiningKpi, Boolean> pinned;
	/**
	 * Set-valued, so selecting KPIs by subscriber needs a join, and a join that matches several
	 * rows can return a KPI more than once unless the query is distinct.
	 */
	public static volatile SetAttribute<MiningKpi, User> subscribers;
	public static volatile SingularAttribute<MiningKpi, String> description;
	/**
	 * Typed as Byte, so a Criteria predicate on it needs a Byte operand rather than an enum
	 * constant.
	 */
	public static volatile SingularAttribute<MiningKpi, Byte> displayTypeByte;
	public static volatile SingularAttribute<MiningKpi, MiningFilterGroup> miningFilterGroup;
	public static volatile SingularAttribute<MiningKpi, Boolean> defaultKpi;
	/**
	 * Path to the audit information object; Criteria code reaches its parts through this path.
	 */
	public static volatile SingularAttribute<MiningKpi, AuditInfo> auditInfo;
	public static volatile SetAttribute<MiningKpi, MiningKpiThreshold> thresholds;
	public static volatile SingularAttribute<MiningKpi, MiningScope> miningScope;
	public static volatile SingularAttribute<MiningKpi, MiningKpiType> kpiType;
	public static volatile SingularAttribute<MiningKpi, String> name;
	public static volatile SingularAttribute<MiningKpi, Long> id;
	public static volatile SetAttribute<MiningKpi, MiningKpiField> fields;
	/**
	 * Also a raw Byte, compared as a number in predicates, like displayTypeByte.
	 */
	public static volatile SingularAttribute<MiningKpi, Byte> defaultAggregationByte;

    /**
     * Each constant is the attribute name of the matching metamodel field above.
     */
    public static final String PINNED = "pinned";
    public static final String SUBSCRIBERS = "subscribers";
    public static final String DESCRIPTION = "description";
    public static final String DISPLAY_TYPE_BYTE = "displayTypeByte";
    public static final String MINING_FILTER_GROUP = "miningFilterGroup";
    public static final String DEFAULT_KPI = "defaultKpi";
    public static final String AUDIT_INFO = "auditInfo";
    public static final String THRESHOLDS = "thresholds";
    public static final String MINING_SCOPE = "miningScope";
    public static final String KPI_TYPE = "kpiType";
    public static final String NAME = "name";
    public static final String ID = "id";
    public static final String FIELDS = "fields";
    public static final String DEFAULT_AGGREGATION_BYTE = "defaultAggregationByte";
}
