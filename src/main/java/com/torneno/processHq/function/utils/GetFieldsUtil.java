/*
 * Builds the dictionary that describes one mining data field to expression code.
 * buildFieldMapForField sends invalid fields to buildFieldMapForDeletedField, which returns only
 * the record type UUID, the raw path, and the invalid and relationship flags. For a valid field it
 * splits the path into a relationship path and a field UUID, then adds name, description, override
 * flags, override path, semantic type and custom-field flag. The two shapes share only the
 * recordTypeUuid, uuid and isInvalid keys, so readers of the map need isInvalid to know which
 * entries exist.
 */
package com.torneno.processHq.function.utils;

import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.miningdatasync.data.MiningDataFieldInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GetFieldsUtil {

    private static final String RECORD_TYPE_UUID_KEY = "recordTypeUuid";
    private static final String RELATIONSHIP_PATH_KEY = "relationshipPath";
    private static final String UUID_KEY = "uuid";
    private static final String NAME_KEY = "name";
    private static final String DESCRIPTION_KEY = "description";
    private static final String IS_NAME_OVERRIDDEN_KEY = "isNameOverridden";
    private static final String IS_DESCRIPTION_OVERRIDDEN_KEY = "isDescriptionOverridden";
    private static final String OVERRIDDEN_FIELD_PATH_KEY = "overriddenFieldPath";
    private static final String SEMANTIC_KEY = "semantic";
    private static final String IS_ANALYST_CUSTOM_FIELD_KEY = "isAnalystCustomField";
    private static final String IS_INVALID = "isInvalid";
    private static final String IS_RELATIONSHIP = "isRelationship";

    private static final String FIELD_NAME_SEPARATOR_REGEX = "\\.";
    private static final String FIELD_SEPARATOR = "/";
    
    private GetFieldsUtil(){}    

    /**
     * For a deleted field the record type UUID comes from the field info's data source UUID, not
     * from recordUuid.
     */
    public static ImmutableDictionary buildFieldMapForField(MiningDataFieldInfo miningDataFieldInfo, boolean isNameOverridden,
            String recordUuid, boolean isDescriptionOverridden) {

      if (miningDataFieldInfo.isInvalid()) {
        return buildFieldMapForDeletedField(
                miningDataFieldInfo.getFieldPath(),
                miningDataFieldInfo.getDataSourceUuid(),
                miningDataFieldInfo.isRelationship());
      }

      // Copied into an ArrayList because the fixed-size list from Arrays.asList cannot remove
      // elements. Example: the path relA/relB/fieldX gives field UUID fieldX and relationship path
      // [relA, relB]; a path with no slash gives an empty relationship path.
      List<String> splitPath = new ArrayList<>(Arrays.asList(miningDataFieldInfo.getFieldPath().split(FIELD_SEPARATOR)));
      String fieldUuid = splitPath.remove(splitPath.size() - 1);
      String[] relationshipPath = splitPath.toArray(new String[0]);
      String fieldName = miningDataFieldInfo.getFieldName();
      String fieldDescription = miningDataFieldInfo.getDescription();
      // Override flags are encoded through Type.BOOLEAN with the integer constants, whereas the
      // custom-field and invalid flags below use Value.TRUE and Value.FALSE.
      Value<Integer> isNameOverriddenValue = Type.BOOLEAN.valueOf(isNameOverridden? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE);
      Value<Integer> isDescriptionOverriddenValue = Type.BOOLEAN.valueOf(isDescriptionOverridden? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE);
      // The full field path, not just the UUID, is recorded whenever either the name or the
      // description is overridden; otherwise the value is a typed null string.
      Value<String> overriddenNameOrDescriptionFieldPathValue = (isNameOverridden || isDescriptionOverridden)?
              Type.STRING.valueOf(miningDataFieldInfo.getFieldPath()) : Type.STRING.nullValue();

      // isInvalid is always false here, since invalid fields returned earlier.
      return FluentImmutableDictionary.create()
          .put(RECORD_TYPE_UUID_KEY, Type.STRING.valueOf(recordUuid))
          .put(RELATIONSHIP_PATH_KEY, Type.LIST_OF_STRING.valueOf(relationshipPath))
          .put(UUID_KEY, Type.STRING.valueOf(fieldUuid))
          .put(NAME_KEY, Type.STRING.valueOf(fieldName))
          .put(DESCRIPTION_KEY, Type.STRING.valueOf(fieldDescription))
          .put(IS_NAME_OVERRIDDEN_KEY, isNameOverriddenValue)
          .put(IS_DESCRIPTION_OVERRIDDEN_KEY, isDescriptionOverriddenValue)
          .put(OVERRIDDEN_FIELD_PATH_KEY, overriddenNameOrDescriptionFieldPathValue)
          .put(SEMANTIC_KEY, Type.STRING.valueOf(miningDataFieldInfo.getSemantic().getSemanticType().toString()))
          .put(IS_ANALYST_CUSTOM_FIELD_KEY, miningDataFieldInfo.isAnalystCustomField()? Value.TRUE: Value.FALSE)
          .put(IS_INVALID, Value.FALSE)
          .toImmutableDictionary();
    }

    // Handle when field is deleted from the record type.
    private static ImmutableDictionary buildFieldMapForDeletedField(String fieldPath, String recordUuid, boolean isRelationship) {
        // Here uuid holds the whole field path unsplit, and no name, description or relationship
        // path entries are written.
        return FluentImmutableDictionary.create()
          .put(RECORD_TYPE_UUID_KEY, Type.STRING.valueOf(recordUuid))
          .put(UUID_KEY, Type.STRING.valueOf(fieldPath))
          .put(IS_INVALID, Value.TRUE)
          .put(IS_RELATIONSHIP, isRelationship? Value.TRUE : Value.FALSE)
          .toImmutableDictionary();
    }
}
