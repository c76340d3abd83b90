// Stand-in for the platform's rules on which semantics a field of a given type may take.
package com.torneno.miningdatasync.semantics;

import static com.torneno.miningdatasync.data.MiningDataSemanticType.ACTION;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.AUTOMATION_TYPE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.CASE_ID;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.CATEGORIAL_ATTRIBUTE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.COMPLETE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.EVENT_USER;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.NUMERIC_ATTRIBUTE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.START;

import com.torneno.core.expr.portable.Type;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import java.util.EnumSet;
import java.util.Set;

public class SemanticsUtils {
  /** Text longer than this can only be described, not grouped. */
  static final int MAX_CATEGORICAL_LENGTH = 4000;

  public Set<MiningDataSemanticType> getValidEventSemanticsForType(Type type, int fieldLength) {
    if (Type.TIMESTAMP.equals(type)) {
      return EnumSet.of(START, COMPLETE);
    }
    if (fieldLength >= MAX_CATEGORICAL_LENGTH) {
      return EnumSet.of(DESCRIPTIVE_ATTRIBUTE);
    }
    if (isNumber(type)) {
      return EnumSet.of(CASE_ID, NUMERIC_ATTRIBUTE, CATEGORIAL_ATTRIBUTE);
    }
    return EnumSet.of(CASE_ID, ACTION, CATEGORIAL_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE, EVENT_USER, AUTOMATION_TYPE);
  }

  public Set<MiningDataSemanticType> getValidCaseSemanticsForType(Type type) {
    if (isNumber(type)) {
      return EnumSet.of(CASE_ID, NUMERIC_ATTRIBUTE, CATEGORIAL_ATTRIBUTE);
    }
    return Type.TIMESTAMP.equals(type) ? EnumSet.of(DESCRIPTIVE_ATTRIBUTE)
        : EnumSet.of(CASE_ID, CATEGORIAL_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE);
  }

  static boolean isNumber(Type type) {
    return Type.INTEGER.equals(type) || Type.DOUBLE.equals(type);
  }
}
