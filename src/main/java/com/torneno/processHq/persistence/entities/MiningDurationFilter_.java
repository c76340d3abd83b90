/*
 * JPA static metamodel for MiningDurationFilter, used to build type-safe criteria queries. The
 * string constants give the same attribute names for string-based queries. They must match the
 * entity's property names, including the byte properties named after its private getters.
 */
package com.torneno.processHq.persistence.entities;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * JPA static metamodel for MiningDurationFilter; the provider fills the attributes when the
 * persistence unit starts. The Byte attributes hold the codes of the type, operator and unit.
 */
@StaticMetamodel(MiningDurationFilter.class)
public abstract class MiningDurationFilter_ {
	/**
	 * Volatile and null until the persistence provider sets them at startup. Reading them earlier
	 * gives null.
	 */
	public static volatile SingularAttribute<MiningDurationFilter, Long> id;
	public static volatile SingularAttribute<MiningDurationFilter, MiningFilterGroup> filterGroup;
	/**
	 * The enum getters are transient, so only these byte attributes are queryable for the type,
	 * operator and unit.
	 */
	public static volatile SingularAttribute<MiningDurationFilter, Byte> filterTypeByte;
	public static volatile SingularAttribute<MiningDurationFilter, Byte> operatorByte;
	public static volatile SingularAttribute<MiningDurationFilter, Long> filterValue;
	public static volatile SingularAttribute<MiningDurationFilter, Byte> unitByte;
	public static volatile SingularAttribute<MiningDurationFilter, String> preActivityName;
	public static volatile SingularAttribute<MiningDurationFilter, String> succActivityName;
	public static volatile SingularAttribute<MiningDurationFilter, Long> createdTs;
	public static final String ID = "id";
	public static final String FILTER_GROUP = "filterGroup";
	/**
	 * Comes from getFilterTypeByte. Renaming that getter changes the attribute name, so this
	 * constant has to follow.
	 */
	public static final String FILTER_TYPE_BYTE = "filterTypeByte";
	public static final String OPERATOR_BYTE = "operatorByte";
	public static final String FILTER_VALUE = "filterValue";
	public static final String UNIT_BYTE = "unitByte";
	public static final String PRE_ACTIVITY_NAME = "preActivityName";
	public static final String SUCC_ACTIVITY_NAME = "succActivityName";
	public static final String CREATED_TS = "createdTs";
}
