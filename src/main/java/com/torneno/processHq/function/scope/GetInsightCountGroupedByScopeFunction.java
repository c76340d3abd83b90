/*
 * Exposes an expression function that returns how many insights each scope of a required process
 * has. The service supplies a map from scope id to count. Each key is turned into its decimal
 * string and each count into a double value, and the result is wrapped as one map value.
 * Exceptions from the service or the conversion are not caught here and reach the caller as
 * thrown.
 */
package com.torneno.processHq.function.scope;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.processHq.persistence.service.MiningInsightService;

import java.util.Map;
import java.util.stream.Collectors;

public class GetInsightCountGroupedByScopeFunction extends Function {

  private static final long serialVersionUID = 1L;
  public static final Id FN_ID = new Id(Domain.SYS, "phq_insight_getInsightCountGroupedByScope");
  private static final String PARAM_PROCESS_ID = "processId";

  /**
   * The collaborator is transient, so Java serialization of the function object skips it; only the
   * constructor sets it.
   */
  private final transient MiningInsightService miningInsightService;
  private final transient KeywordedFunctionHelper keywordHelper;

  public GetInsightCountGroupedByScopeFunction(MiningInsightService miningInsightService) {
    this.miningInsightService = miningInsightService;
    this.keywordHelper =
        KeywordedFunctionHelper.builder()
            .requiredNotNull(PARAM_PROCESS_ID)
            .build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] parameterValues, AppianScriptContext appianScriptContext)
      throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(parameterValues);
    Long processId = params.getLong(PARAM_PROCESS_ID);

    Map<Long, Long> countGroupedByScopeRawMap = miningInsightService.getCountGroupedByScope(processId);
    // The keys come from a map, so they are distinct and cannot collide in toMap; for example {7 →
    // 3} becomes {"7" → 3.0}.
    Map<String, Value> countGroupedByScope = countGroupedByScopeRawMap.entrySet().stream().collect(Collectors.toMap(x -> x.getKey().toString(), x -> Type.DOUBLE.valueOf(x.getValue().doubleValue())));

    // An empty service map yields an empty map value.
    return Type.MAP.valueOf(ImmutableDictionary.of(countGroupedByScope));
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    // Reports the function as bound to the relational database.
    return ResourceBoundCategory.RDBMS;
  }
}
