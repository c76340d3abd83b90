/*
 * Returns, as a list of strings, the mining semantic types that are valid for a record field type.
 * A flag chooses between event and case rules. All three keyword arguments are declared required
 * and not null by the helper built in the constructor. The semantics come from the injected
 * SemanticsUtils, and each one is converted by constant name into ProcessMiningSemanticType before
 * it is converted to a string.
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
import com.torneno.miningdatasync.semantics.SemanticsUtils;

import java.util.Set;

public class GetValidSemanticsForType extends Function {
  private static final long serialVersionUID = 1L;
  public static final Id FN_ID = new Id(Domain.SYS, "phq_bp_sem_getValidSemanticsForType");
  private static final String TYPE_PARAM = "type";
  private static final String IS_FOR_EVENT_PARAM = "isForEvent";
  private static final String FIELD_LENGTH_PARAM = "fieldLength";

  private final transient KeywordedFunctionHelper keywordHelper;
  /**
   * Like the helper, this field is transient, so Java serialization skips it and a deserialized
   * instance would hold null here.
   */
  private final transient SemanticsUtils semanticsUtils;

  public GetValidSemanticsForType(SemanticsUtils semanticsUtils) {
    this.semanticsUtils = semanticsUtils;
    this.keywordHelper = KeywordedFunctionHelper
        .builder()
        .requiredNotNull(TYPE_PARAM)
        .requiredNotNull(IS_FOR_EVENT_PARAM)
        .requiredNotNull(FIELD_LENGTH_PARAM)
        .build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);

    // The type argument must already be a Type value, because it is cast directly.
    Type recordFieldType = (Type) params.get(TYPE_PARAM);
    boolean isForEvent = params.getBoolean(IS_FOR_EVENT_PARAM);
    int fieldLength = params.getInt(FIELD_LENGTH_PARAM);

    // Only the event rules take the field length into account. With isForEvent false, a
    // fieldLength of 5000 gives the same result as 0.
    Set<MiningDataSemanticType> javaSemanticTypes = isForEvent
        ? semanticsUtils.getValidEventSemanticsForType(recordFieldType, fieldLength)
        : semanticsUtils.getValidCaseSemanticsForType(recordFieldType);

    // Each name must exist in ProcessMiningSemanticType or valueOf throws, and the list follows
    // the set's iteration order, so an empty set gives an empty list.
    return Type.LIST_OF_STRING.valueOf(javaSemanticTypes
        .stream().map(semanticType -> ProcessMiningSemanticType.valueOf(semanticType.name()).toString())
        .toArray(String[]::new));
  }
}
