/*
 * Looks up a process's default mining KPIs through MiningKpiService and, when the requested type
 * is AVERAGE_CASE_DURATION, returns the first one DefaultKpiUtil recognises as the average case
 * duration KPI, converted to a DTO value. Any other type, or no matching KPI, yields a null Value.
 * An AppianRuntimeException from the service is logged and rethrown unchecked.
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
import com.torneno.processHq.dtoConverters.customKpi.util.DefaultKpiUtil;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetDefaultKpiByTypeFunction extends Function {

  private static final Logger LOGGER = LoggerFactory.getLogger(GetDefaultKpiByTypeFunction.class);

  private static final long serialVersionUID = 1L;
  static final String FN_NAME = "phq_getDefaultMiningKpiByType";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  /**
   * Keyword names read in eval; both are registered as requiredNullable, so either may arrive
   * null.
   */
  final static String PARAM_KPI_TYPE = "type";
  final static String PARAM_PROCESS_ID = "processId";

  public static final String AVERAGE_CASE_DURATION_KPI_TYPE = "AVERAGE_CASE_DURATION";

  private final transient MiningKpiService miningKpiService;
  private final transient KeywordedFunctionHelper keywordHelper;
  private final transient CustomKpiDtoConverter kpiDtoConverter;

  public GetDefaultKpiByTypeFunction(MiningKpiService miningKpiService, CustomKpiDtoConverter kpiDtoConverter) {
    this.miningKpiService = miningKpiService;
    keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNullable(PARAM_KPI_TYPE)
        .requiredNullable(PARAM_PROCESS_ID)
        .build(this);
    this.kpiDtoConverter = kpiDtoConverter;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext scriptContext) throws ScriptException {
    // Both bounds are 2, matching the two keywords registered in the constructor.
    check(value, 2, 2);
    final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);

    String kpiType = params.get(PARAM_KPI_TYPE);
    Long processId = params.getLong(PARAM_PROCESS_ID);

    MiningKpi miningKpi = null;
    try {
      // The default list is fetched before the type is checked, so the service is queried even for
      // a type that can never match.
      List<MiningKpi> defaultKpis = miningKpiService.getDefaultKpisByProcessId(processId);
      if (AVERAGE_CASE_DURATION_KPI_TYPE.equals(kpiType)) {
        // findFirst keeps one KPI when several pass the filter; when none does, miningKpi stays
        // null and the method falls through to the null result.
        miningKpi = defaultKpis
            .stream().filter(DefaultKpiUtil::isAverageCaseDurationDefaultKpi)
            .findFirst().orElse(null);
      }
    } catch (AppianRuntimeException err) {
      LOGGER.error("Failed to get default KPI for processId: {}", processId, err);
      // Wrapping it unchecked makes the failure reach the caller instead of being returned as a
      // missing KPI.
      throw new RuntimeException(err);
    }

    if (miningKpi != null) {
      return kpiDtoConverter.convertFromEntity(miningKpi).toValue();
    }

    return Value.getNull();
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }
}
