/*
 * Fetches one mining KPI by id through MiningKpiService and returns it converted to its DTO value,
 * or a null Value when the service finds nothing. An AppianRuntimeException from the lookup is
 * logged and rethrown unchecked.
 */
package com.torneno.processHq.function.customKpi;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Value;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processmining.BetaSupportedFunction;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetKpiByIdFunction extends BetaSupportedFunction {

  private static final Logger LOGGER = LoggerFactory.getLogger(GetKpiByIdFunction.class);

  private static final long serialVersionUID = 1L;
  static final String FN_NAME = "phq_getMiningKpiById";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  /**
   * Registered as requiredNullable, so kpiId can reach the service as null; what get does with a
   * null id is up to the service.
   */
  final static String PARAM_KPI_ID = "id";

  private final transient MiningKpiService miningKpiService;
  private final transient KeywordedFunctionHelper keywordHelper;
  private final transient CustomKpiDtoConverter kpiDtoConverter;

  public GetKpiByIdFunction(final MiningKpiService miningKpiService, final CustomKpiDtoConverter kpiDtoConverter,
                            final FeatureToggleClient featureToggleClient) {
    super(featureToggleClient);
    this.miningKpiService = miningKpiService;
    keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNullable(PARAM_KPI_ID)
        .build(this);
    this.kpiDtoConverter = kpiDtoConverter;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext scriptContext) throws ScriptException {
    // Both bounds are 1, matching the single keyword registered in the constructor.
    check(value, 1, 1);
    final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);

    Long kpiId = params.getLong(PARAM_KPI_ID);

    MiningKpi miningKpi;
    try {
      miningKpi = miningKpiService.get(kpiId);
    } catch (
      AppianRuntimeException err) {
      LOGGER.error("Failed to get KPI by id: ", err);
      // Wrapping in RuntimeException lets the error propagate even though eval declares only
      // ScriptException.
      throw new RuntimeException(err);
    }

    // A KPI that is not found yields Value.getNull rather than an exception.
    if (miningKpi != null) {
      return kpiDtoConverter.convertFromEntity(miningKpi).toValue();
    }

    return Value.getNull();
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    // Marks the function as database-bound, in line with the service lookup in eval.
    return ResourceBoundCategory.RDBMS;
  }
}
