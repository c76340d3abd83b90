/*
 * Exposes an expression function that lists every insight belonging to a required scope id. The id
 * is read once before the try and passed to the insight service. Each returned insight is
 * converted to a DTO, and its value is added to a fluent value list that is returned as a list
 * value. A null service result gives an empty list, and failures are logged and rethrown as a
 * ScriptException with the scope id.
 */
package com.torneno.processHq.function.scope;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentValueList;
import com.torneno.processHq.dtoConverters.ProcessMiningInsightDtoConverter;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.type.cdt.value.ProcessMiningInsightDto;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetInsightsByScopeIdFunction extends Function {

  private static final long serialVersionUID = 1;

  public static final Id FN_ID =
      new Id(Domain.SYS, "phq_insight_getInsightsByScopeId");
  private static final String PARAM_SCOPE_ID = "scopeId";
  private final transient MiningInsightService miningInsightService;

  private final transient KeywordedFunctionHelper keywordHelper;
  private final transient ProcessMiningInsightDtoConverter insightDtoConverter;
  private static final Logger LOG = LoggerFactory.getLogger(GetInsightsByScopeIdFunction.class);

  public GetInsightsByScopeIdFunction(
      MiningInsightService miningInsightService,
      ProcessMiningInsightDtoConverter insightDtoConverter) {
    this.miningInsightService = miningInsightService;
    this.insightDtoConverter = insightDtoConverter;
    // Declares scopeId as required and non-null for each call.
    this.keywordHelper =
        KeywordedFunctionHelper.builder()
            .requiredNotNull(PARAM_SCOPE_ID)
            .build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context)
      throws ScriptException {
    final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
    // Read once before the try and reused in the error message, so building the message does not
    // parse the parameter again.
    Long scopeId = params.getLong(PARAM_SCOPE_ID);

    try {
      List<MiningInsight> miningInsights =
          miningInsightService.getInsightsByScopeId(scopeId);

      // Created ahead of the null check so that a null result still yields an empty list value.
      final FluentValueList insightDtosList = new FluentValueList();

      if (miningInsights != null) {
        // Output order matches the service's list; two insights produce two values in the same
        // order.
        for (MiningInsight miningInsight : miningInsights) {
          ProcessMiningInsightDto insightDto = insightDtoConverter.convertFromInsight(miningInsight);
          insightDtosList.add(insightDto.toValue());
        }
      }
      return insightDtosList.toValue();
    } catch (Exception e) {
      String error =
          "Failed to retrieve insights for Scope with id " + scopeId;
      LOG.error(error, e);
      throw new ScriptException(error, e);
    }
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    // Reports the function as bound to the relational database.
    return ResourceBoundCategory.RDBMS;
  }
}
