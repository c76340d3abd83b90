/*
 * JPA static metamodel for MiningSequenceFilter, with typed attributes for Criteria queries and
 * matching name constants. Each filter names a preceding and a succeeding activity, has inverted
 * and isDirect flags, and belongs to a MiningFilterGroup.
 */
package com.torneno.processHq.persistence.entities;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningSequenceFilter.class)
public abstract class MiningSequenceFilter_ {

	public static volatile SingularAttribute<MiningSequenceFilter, String> succActivityName;
	/**
	 * This is a singular reference, so many sequence filters can point at one filter group.
	 */
	public static volatile SingularAttribute<MiningSequenceFilter, MiningFilterGroup> filterGroup;
	public static volatile SingularAttribute<MiningSequenceFilter, Long> id;
	public static volatile SingularAttribute<MiningSequenceFilter, String> preActivityName;
	public static volatile SingularAttribute<MiningSequenceFilter, Boolean> inverted;
	public static volatile SingularAttribute<MiningSequenceFilter, Boolean> isDirect;
	public static volatile SingularAttribute<MiningSequenceFilter, Long> createdTs;

	/**
	 * These strings must equal the entity's field names for string-based paths to resolve.
	 */
	public static final String SUCC_ACTIVITY_NAME = "succActivityName";
	public static final String FILTER_GROUP = "filterGroup";
	public static final String ID = "id";
	public static final String PRE_ACTIVITY_NAME = "preActivityName";
	public static final String INVERTED = "inverted";
	public static final String IS_DIRECT = "isDirect";
	public static final String CREATED_TS = "createdTs";

}
