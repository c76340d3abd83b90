/*
 * Picks a default mining semantic type for a record field from its type and optional length, and
 * returns it as a string. A length of 4000 or more forces the descriptive attribute semantic. Any
 * other length leaves the choice to MiningDataUtils based on the field type. The chosen internal
 * enum is then converted by constant name into ProcessMiningSemanticType before it is returned.
 */
package com.torneno.processHq.function.bp.sem;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningSemanticType;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningDataUtils;

public class GetDefaultSemanticForField extends Function {
  private static final long serialVersionUID = 1L;
  public static final Id FN_ID = new Id(Domain.SYS, "phq_bp_sem_getDefaultSemanticForField");
  private static final String PARAM_TYPE = "type";
  private static final String PARAM_LENGTH = "length";

  private final transient KeywordedFunctionHelper keywordHelper;

  public GetDefaultSemanticForField() {
    this.keywordHelper = KeywordedFunctionHelper
        .builder()
        .requiredNotNull(PARAM_TYPE)
        .optional(PARAM_LENGTH)
        .build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);

    // The type argument must already be a Type value, because it is cast directly with no
    // conversion.
    Type recordFieldType = (Type) params.get(PARAM_TYPE);
    Integer recordFieldLengthInteger = (Integer) params.get(PARAM_LENGTH);
    // A missing length becomes 0 and so always takes the type-based branch. For example, 4000
    // gives a descriptive attribute, while 3999 or no length uses the type's default.
    int recordFieldLength = recordFieldLengthInteger != null ? recordFieldLengthInteger : 0;

    MiningDataSemanticType semanticType;
    // Very long fields are treated as descriptive attributes regardless of type
    if (recordFieldLength >= 4000) {
      semanticType = MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE;
    } else {
      semanticType = MiningDataUtils.getDefaultMiningDataSemanticForType(recordFieldType);
    }
    // Both enums must share constant names, because Enum.valueOf throws IllegalArgumentException
    // for a name that ProcessMiningSemanticType lacks.
    ProcessMiningSemanticType processMiningSemanticType = ProcessMiningSemanticType.valueOf(semanticType.name());
    // The returned string is whatever toString gives for that ProcessMiningSemanticType constant.
    return Type.STRING.valueOf(processMiningSemanticType.toString());
  }
}
