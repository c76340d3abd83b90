/*
 * JPA static metamodel for the filter group entity. It links the group to its scope and KPI and to
 * its collections of categorical, duration, activity and sequence filters. The provider populates
 * these fields at startup for typed Criteria queries.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Uses "Type safe"/static metamodel approach to make our Java code more typesafe when used with things like
 * the JPA Criteria API.
 */
@StaticMetamodel(MiningFilterGroup.class)
public abstract class MiningFilterGroup_ {

	/**
	 * Categorical, duration and sequence filters are declared as SetAttributes, so joins through
	 * them treat the collections as sets.
	 */
	public static volatile SetAttribute<MiningFilterGroup, MiningCategoricalAttributeFilter> categoricalAttributeFilters;
	public static volatile SingularAttribute<MiningFilterGroup, MiningKpi> miningKpi;
	public static volatile SetAttribute<MiningFilterGroup, MiningDurationFilter> durationFilters;
	public static volatile SingularAttribute<MiningFilterGroup, MiningScope> miningScope;
	public static volatile SingularAttribute<MiningFilterGroup, Long> id;
	/**
	 * activityFilters alone is a ListAttribute, so Criteria treats it as an ordered list rather
	 * than a set.
	 */
	public static volatile ListAttribute<MiningFilterGroup, MiningActivityFilter> activityFilters;
	public static volatile SetAttribute<MiningFilterGroup, MiningSequenceFilter> sequenceFilters;

	public static final String CATEGORICAL_ATTRIBUTE_FILTERS = "categoricalAttributeFilters";
	public static final String MINING_KPI = "miningKpi";
	public static final String DURATION_FILTERS = "durationFilters";
	public static final String MINING_SCOPE = "miningScope";
	public static final String ID = "id";
	public static final String ACTIVITY_FILTERS = "activityFilters";
	public static final String SEQUENCE_FILTERS = "sequenceFilters";

}
