/*
 * JPA static metamodel for the categorical attribute filter entity. The provider fills the
 * volatile attribute fields at startup so Criteria queries can use typed paths, and the string
 * constants carry the same names for string-based paths. Attributes cover the owning filter group,
 * the linked process field, the operator stored as a byte, and the stored values.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.miningdatasync.data.MiningProcessField;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Uses "Type safe"/static metamodel approach to make our Java code more typesafe when used with things like
 * the JPA Criteria API.
 */
@StaticMetamodel(MiningCategoricalAttributeFilter.class)
public abstract class MiningCategoricalAttributeFilter_ {

	public static volatile SingularAttribute<MiningCategoricalAttributeFilter, Byte> operatorByte;
	public static volatile SingularAttribute<MiningCategoricalAttributeFilter, MiningFilterGroup> filterGroup;
	/**
	 * numberOfValues is a separate Long attribute, so queries can test how many values a filter
	 * holds without reading the values themselves.
	 */
	public static volatile SingularAttribute<MiningCategoricalAttributeFilter, Long> numberOfValues;
	/**
	 * The values are typed as one byte array, so a Criteria query can compare only the whole
	 * value, not individual entries.
	 */
	public static volatile SingularAttribute<MiningCategoricalAttributeFilter, byte[]> values;
	public static volatile SingularAttribute<MiningCategoricalAttributeFilter, String> attributeName;
	public static volatile SingularAttribute<MiningCategoricalAttributeFilter, Long> id;
	public static volatile SingularAttribute<MiningCategoricalAttributeFilter, MiningProcessField> miningProcessField;
	public static volatile SingularAttribute<MiningCategoricalAttributeFilter, Boolean> inverted;
	public static volatile SingularAttribute<MiningCategoricalAttributeFilter, Long> createdTs;

	/**
	 * These strings must match the field names above exactly for name-based lookups to resolve.
	 */
	public static final String OPERATOR_BYTE = "operatorByte";
	public static final String FILTER_GROUP = "filterGroup";
	public static final String NUMBER_OF_VALUES = "numberOfValues";
	public static final String VALUES = "values";
	public static final String ATTRIBUTE_NAME = "attributeName";
	public static final String ID = "id";
	public static final String MINING_PROCESS_FIELD = "miningProcessField";
	public static final String INVERTED = "inverted";
	public static final String CREATED_TS = "createdTs";

}
