// Stand-in for the platform's helpers on mining fields: default semantics and analyst custom fields.
package com.torneno.miningdatasync.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public final class MiningDataUtils {
  private MiningDataUtils() {}

  /** Timestamps complete an event, numbers are numeric attributes, anything else is categorical. */
  public static MiningDataSemanticType getDefaultMiningDataSemanticForType(Type type) {
    if (Type.TIMESTAMP.equals(type)) {
      return MiningDataSemanticType.COMPLETE;
    }
    return Type.INTEGER.equals(type) || Type.DOUBLE.equals(type) ? MiningDataSemanticType.NUMERIC_ATTRIBUTE
        : MiningDataSemanticType.CATEGORIAL_ATTRIBUTE;
  }

  public static MiningDataSemanticType getMiningDataSemanticByType(Type type) {
    return getDefaultMiningDataSemanticForType(type);
  }

  /** The expression type of a record field type (INTEGER, DECIMAL, TIMESTAMP or TEXT). */
  public static Type typeOfRecordField(String recordFieldType) {
    switch (recordFieldType) {
      case "INTEGER": return Type.INTEGER;
      case "DECIMAL": return Type.DOUBLE;
      case "TIMESTAMP": return Type.TIMESTAMP;
      default: return Type.STRING;
    }
  }

  /** The analyst custom fields among the process fields. */
  public static List<AnalystCustomFieldDto> convertMiningProcessFieldToDto(Set<MiningProcessField> fields, String recordTypeUuid) {
    return fields.stream().map(MiningProcessField::getDatasetField).filter(Objects::nonNull)
        .map(MiningProcessField.DatasetField::getDatasetCustomFieldInfo).filter(Objects::nonNull)
        .collect(Collectors.toList());
  }

  /** A list of analyst custom field records; null gives an empty list. */
  public static List<AnalystCustomFieldDto> getAnalystCustomFieldsFromValue(Value value) {
    List<AnalystCustomFieldDto> fields = new ArrayList<>();
    if (value != null && !value.isNull() && value.getValue() instanceof Object[] records) {
      for (Object record : records) {
        fields.add(new AnalystCustomFieldDto(Value.valueOf(record)));
      }
    }
    return fields;
  }
}
