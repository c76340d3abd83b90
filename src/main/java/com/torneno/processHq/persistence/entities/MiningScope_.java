/*
 * JPA static metamodel for MiningScope, with typed Criteria attributes set by the provider at
 * startup and same-named String constants. A scope belongs to a MiningProcess and carries one
 * MiningFilterGroup.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.miningdatasync.data.MiningProcess;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningScope.class)
public abstract class MiningScope_ {

	/**
	 * The pinned, invalid, name, modifyTs and id attributes share their names with fields of
	 * MiningScopeListProjection.
	 */
	public static volatile SingularAttribute<MiningScope, Boolean> pinned;
	public static volatile SingularAttribute<MiningScope, String> creatorUuid;
	public static volatile SingularAttribute<MiningScope, String> name;
	public static volatile SingularAttribute<MiningScope, Boolean> invalid;
	public static volatile SingularAttribute<MiningScope, String> description;
	public static volatile SingularAttribute<MiningScope, Long> modifyTs;
	public static volatile SingularAttribute<MiningScope, Long> id;
	public static volatile SingularAttribute<MiningScope, MiningProcess> miningProcess;
	/**
	 * The same MiningFilterGroup type is the target of MiningSequenceFilter's filterGroup
	 * attribute.
	 */
	public static volatile SingularAttribute<MiningScope, MiningFilterGroup> miningFilterGroup;

	public static final String PINNED = "pinned";
	public static final String CREATOR_UUID = "creatorUuid";
	public static final String NAME = "name";
	public static final String INVALID = "invalid";
	public static final String DESCRIPTION = "description";
	public static final String MODIFY_TS = "modifyTs";
	public static final String ID = "id";
	public static final String MINING_PROCESS = "miningProcess";
	public static final String MINING_FILTER_GROUP = "miningFilterGroup";

}
