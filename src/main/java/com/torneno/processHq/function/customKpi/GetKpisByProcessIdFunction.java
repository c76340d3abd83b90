/*
 * Returns every KPI of a process as one list value. The KPIs fetched from MiningKpiService pass
 * through AutomationFieldHelper, which drops automation KPIs when the process has no automation
 * field. The remaining KPIs are converted as a whole list by CustomKpiDtoConverter. Privilege or
 * missing-process errors are logged and rethrown unchecked.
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
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.miningdatasync.utils.AutomationFieldHelper;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.service.MiningKpiService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetKpisByProcessIdFunction extends Function {

  private static final Logger LOGGER = LoggerFactory.getLogger(GetKpisByProcessIdFunction.class);

  private static final long serialVersionUID = 1L;
  /**
   * Registered expression name for this function in the SYS domain.
   */
  public static final Id FN_ID = new Id(Domain.SYS, "phq_kpiTab_getKpisByProcessId");
  private static final String PARAM_PROCESS_ID = "processId";

  private final transient KeywordedFunctionHelper keywordHelper;

  private final transient MiningKpiService miningKpiService;

  private final transient CustomKpiDtoConverter kpiDtoConverter;

  private final transient AutomationFieldHelper automationFieldHelper;

  public GetKpisByProcessIdFunction(
      MiningKpiService miningKpiService,
      CustomKpiDtoConverter kpiDtoConverter,
      AutomationFieldHelper automationFieldHelper) {
    this.miningKpiService = miningKpiService;
    this.kpiDtoConverter = kpiDtoConverter;
    this.automationFieldHelper = automationFieldHelper;
    // processId must be present and non-null; it is read as a Long inside the try block.
    this.keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNotNull(PARAM_PROCESS_ID)
        .build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);

    try {
      // Filtering runs before conversion, so excluded automation KPIs never reach the converter or
      // the result.
      List<MiningKpi> miningKpis = automationFieldHelper.filterAutomationKpisWithoutAutomationField(
        miningKpiService.getMiningKpisByProcessId(params.getLong(PARAM_PROCESS_ID))
      );
      return kpiDtoConverter.convertFromEntityList(miningKpis).toValue();
    } catch (InsufficientPrivilegesException | MiningProcessNotFoundException e) {
      LOGGER.error("Failed to get KPIs by process id", e);
      // Rethrowing unchecked makes a failed lookup stop evaluation instead of returning an empty
      // list.
      throw new RuntimeException(e);
    }
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    // Marked as database-bound, matching its KPI query through MiningKpiService.
    return ResourceBoundCategory.RDBMS;
  }
}
