/*
 * Groups user-selected record fields by the UUID of their record type. For each field it builds a
 * path key from the relationship UUIDs and the field UUID. That key is used to look up optional
 * name, description and semantic-type overrides in three dictionaries. Each field becomes a
 * MiningUserSelectedField in its record type's list.
 */
package com.torneno.processHq.utils;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.RecordField;
import com.torneno.core.expr.portable.Type;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningUserSelectedField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FormatSelectedMiningFieldsUtil {

    private FormatSelectedMiningFieldsUtil() {
    }

    /**
     * All three dictionaries are dereferenced without a null check. Within each list, fields keep
     * the input array order. The result is a HashMap, so record types come out in no defined
     * order.
     */
    public static Map<String, List<MiningUserSelectedField>> getMapOfRecordTypeUuidToSelectedFields(
            RecordField[] fieldReferences,
            ImmutableDictionary fieldPathToFieldNameOverrideDictionary,
            ImmutableDictionary fieldPathToSemanticOverrideMap,
            ImmutableDictionary fieldPathToDescriptionOverrideMap) {

        Map<String, List<MiningUserSelectedField>> dataSourceUuidToFieldsMap = new HashMap<>();
        for (RecordField fieldReference : fieldReferences) {
            String fieldUuid = fieldReference.getUuid();
            String[] relationships = fieldReference.getRelationshipPath() == null ? new String[0]
                    : fieldReference.getRelationshipPath().toArray(new String[0]);
            // Example: relationships ["r1","r2"] and field "f" give "r1/r2/f"; a null or empty
            // relationship path gives just "f".
            String fieldPath =
                    relationships.length == 0 ? fieldUuid
                            : String.join("/", relationships)
                                    .concat("/" + fieldUuid);
            String fieldNameOverride = null;
            if (fieldPathToFieldNameOverrideDictionary.containsKey(fieldPath)) {
                // Name and description overrides are trimmed.
                fieldNameOverride = fieldPathToFieldNameOverrideDictionary.get(fieldPath).toString().trim();
            }
            String descriptionOverride = null;
            if (fieldPathToDescriptionOverrideMap.containsKey(fieldPath)) {
                descriptionOverride = fieldPathToDescriptionOverrideMap.get(fieldPath).toString().trim();
            }
            MiningDataSemanticType semanticOverride = null;
            Type timestampSemanticFieldType = null;
            if (fieldPathToSemanticOverrideMap.containsKey(fieldPath)) {
                // The semantic value is not trimmed, so valueOf throws IllegalArgumentException
                // unless the text exactly matches a constant name.
                String semanticOverrideString = fieldPathToSemanticOverrideMap.get(fieldPath).toString();
                semanticOverride = MiningDataSemanticType.valueOf(semanticOverrideString);
                // The field's own type is recorded only when the override is a timestamp semantic;
                // otherwise it stays null.
                if (semanticOverride.isTimestamp()) {
                    timestampSemanticFieldType = fieldReference.getType();
                }
            }

            MiningUserSelectedField miningUserSelectedField = MiningUserSelectedField.miningUserSelectedField(
                    fieldPath,
                    fieldNameOverride,
                    semanticOverride,
                    timestampSemanticFieldType,
                    descriptionOverride);

            // The first field of each record type creates its list, and later fields of that type
            // append to it.
            dataSourceUuidToFieldsMap.computeIfAbsent(fieldReference.getRecordTypeUuid(), k -> new ArrayList<>())
                    .add(miningUserSelectedField);
        }
        return dataSourceUuidToFieldsMap;
    }
}
