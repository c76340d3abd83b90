/*
 * Looks up one non-default mining KPI by name within a scope and returns it as an expression
 * value, or null when nothing matches. eval takes the two arguments, queries MiningKpiService, and
 * converts only the first match through CustomKpiDtoConverter. A service failure is logged and
 * rethrown as an unchecked exception, so the caller never gets a partial result.
 */
package com.torneno.processHq.function.customKpi;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Value;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetKpiByNameFunction extends Function {

  private static final Logger LOGGER = LoggerFactory.getLogger(GetKpiByNameFunction.class);

  private static final long serialVersionUID = 1L;

  /**
   * Package-visible function name; FN_ID below is built from it in the SYS domain.
   */
  static final String FN_NAME = "phq_getMiningKpiByName";

  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  static final String PARAM_KPI_NAME = "name";
  static final String PARAM_SCOPE_ID = "scopeId";

  private final transient MiningKpiService miningKpiService;
  private final transient KeywordedFunctionHelper keywordHelper;
  private final transient CustomKpiDtoConverter kpiDtoConverter;

  public GetKpiByNameFunction(
      MiningKpiService miningKpiService,
      CustomKpiDtoConverter kpiDtoConverter
  ) {
    this.miningKpiService = miningKpiService;
    // Both parameters are required but nullable, so a null name or null scope is passed on to the
    // service unchanged.
    this.keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNullable(PARAM_KPI_NAME)
        .requiredNullable(PARAM_SCOPE_ID)
        .build(this);
    this.kpiDtoConverter = kpiDtoConverter;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    // Requires at least two and at most two arguments, so the call fails before any keyword
    // mapping if the count is wrong.
    check(value, 2, 2);

    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);

    // The name is cast straight to String; a non-string value here raises ClassCastException
    // rather than being converted.
    String kpiName = (String) params.get(PARAM_KPI_NAME);
    Long scopeId = params.getLong(PARAM_SCOPE_ID);

    List<MiningKpi> miningKpis;

    try {
      miningKpis = miningKpiService.getNonDefaultMiningKpisByNameAndScopeId(kpiName, scopeId);
    } catch (AppianRuntimeException e) {
      LOGGER.error("Failed to get KPI by name: ", e);
      // Wrapping in RuntimeException makes a lookup failure end the evaluation instead of looking
      // like "no KPI found".
      throw new RuntimeException(e);
    }

    // When several KPIs share the name in the scope, only the first in the service's order is
    // returned and the others are ignored.
    if(!miningKpis.isEmpty()) {
      MiningKpi miningKpi = miningKpis.get(0);
      return kpiDtoConverter.convertFromEntity(miningKpi).toValue();
    }
    return Value.getNull();
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    // Marked as database-bound, matching its single lookup through MiningKpiService.
    return ResourceBoundCategory.RDBMS;
  }
}
