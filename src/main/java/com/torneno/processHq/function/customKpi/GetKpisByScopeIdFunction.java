/*
 * Returns the KPIs of one scope as a list value. KPIs from MiningKpiService are filtered by
 * AutomationFieldHelper, which removes automation KPIs when no automation field is configured.
 * Each remaining KPI is converted on its own and appended to a FluentValueList. Privilege or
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
import com.torneno.core.util.FluentValueList;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.miningdatasync.utils.AutomationFieldHelper;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.service.MiningKpiService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetKpisByScopeIdFunction extends Function {

  private static final long serialVersionUID = 1L;

  /**
   * Registered expression name for this function in the SYS domain.
   */
  public static final Id FN_ID = new Id(Domain.SYS, "phq_createKpiWizard_getKpisByScopeId");

  private static final String PARAM_SCOPE_ID = "scopeId";

  private final transient KeywordedFunctionHelper keywordHelper;

  private final transient MiningKpiService miningKpiService;

  private final transient CustomKpiDtoConverter kpiDtoConverter;

  private final transient AutomationFieldHelper automationFieldHelper;
  private static final Logger LOGGER = LoggerFactory.getLogger(GetKpisByScopeIdFunction.class);

  public GetKpisByScopeIdFunction(MiningKpiService miningKpiService,
                                  CustomKpiDtoConverter kpiDtoConverter,
                                  AutomationFieldHelper automationFieldHelper) {
    this.miningKpiService = miningKpiService;
    this.kpiDtoConverter = kpiDtoConverter;
    this.automationFieldHelper = automationFieldHelper;
    // scopeId must be present and non-null before eval reads it as a Long.
    this.keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNotNull(PARAM_SCOPE_ID)
        .build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);

    final Long scopeId = params.getLong(PARAM_SCOPE_ID);

    // The list is created before the try block, so a scope with no KPIs, or with only filtered-out
    // ones, yields an empty list value.
    FluentValueList kpisValueList = new FluentValueList();
    try {
      List<MiningKpi> miningKpis = miningKpiService.getMiningKpisByScopeId(scopeId);
      // Each KPI is converted separately and appended in the filtered list's order, which keeps
      // the service's ordering in the result.
      automationFieldHelper.filterAutomationKpisWithoutAutomationField(miningKpis).forEach(miningKpi -> {
        kpisValueList.add(kpiDtoConverter.convertFromEntity(miningKpi).toValue());
      });
    } catch (InsufficientPrivilegesException | MiningProcessNotFoundException e) {
      LOGGER.error("Failed to get KPIs by scope id: ", e);
      // A lookup failure ends evaluation here rather than returning the partly filled list.
      throw new RuntimeException(e);
    }
    return kpisValueList.toValue();
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    // Marked as database-bound, matching its KPI query through MiningKpiService.
    return ResourceBoundCategory.RDBMS;
  }
}
