/*
 * Returns a map from scope ID, as a string, to the number of KPIs in that scope for one process.
 * eval first asks AutomationFieldHelper whether the process has an automation field configured,
 * then reads per-scope counts from MiningKpiService and adjusts each count by that flag. The flag
 * must be known before the stream runs, because every entry's value depends on it.
 */
package com.torneno.processHq.function.customKpi;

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
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.miningdatasync.utils.AutomationFieldHelper;
import com.torneno.processHq.persistence.service.MiningKpiService;

import java.util.Map;
import java.util.stream.Collectors;

public class GetKpiCountGroupedByScopeFunction extends Function {

  private static final long serialVersionUID = 1L;
  /**
   * Registered expression name for this function in the SYS domain.
   */
  public static final Id FN_ID = new Id(Domain.SYS, "phq_createKpiWizard_getKpiCountGroupedByScope");
  private static final String PARAM_PROCESS_ID = "processId";

  private final transient KeywordedFunctionHelper keywordHelper;

  private final transient MiningKpiService miningKpiService;

  private final transient AutomationFieldHelper automationFieldHelper;

  public GetKpiCountGroupedByScopeFunction(MiningKpiService miningKpiService, AutomationFieldHelper automationFieldHelper) {
    this.miningKpiService = miningKpiService;
    // processId must be present and non-null before eval reads it as a Long.
    this.keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNotNull(PARAM_PROCESS_ID)
        .build(this);
    this.automationFieldHelper = automationFieldHelper;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);

    final Long processId = params.getLong(PARAM_PROCESS_ID);

    final boolean isAutomationFieldConfigured;
    // A missing process or lacking privileges ends evaluation with ScriptException, before any
    // counts are read.
    try {
      isAutomationFieldConfigured = automationFieldHelper.isAutomationFieldConfigured(processId);
    } catch (MiningProcessNotFoundException | InsufficientPrivilegesException e) {
      throw new ScriptException(e);
    }

    // Create a map where the keys are scope IDs and the values are the counts of KPIs in each scope.
    Map<String, Value> countByScopeIdMap =
        miningKpiService.getCountGroupedByScope(processId)
        .entrySet()
        .stream()
        // If the automation field is not configured, we want to subtract 1 from the count to exclude
        // the automation KPI from the count.
        .collect(
            Collectors.toMap(
                entry -> entry.getKey().toString(),
                entry -> Type.DOUBLE.valueOf(isAutomationFieldConfigured ? entry.getValue().doubleValue() : (entry.getValue() - 1.0))
            )
        );

    // Keys become strings and values doubles; for example, service counts {7=3, 9=1} give {"7":
    // 2.0, "9": 0.0} without an automation field, and {"7": 3.0, "9": 1.0} with one.
    return Type.MAP.valueOf(
        ImmutableDictionary.of(countByScopeIdMap)
    );
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    // Marked as database-bound, matching its count query through MiningKpiService.
    return ResourceBoundCategory.RDBMS;
  }
}
