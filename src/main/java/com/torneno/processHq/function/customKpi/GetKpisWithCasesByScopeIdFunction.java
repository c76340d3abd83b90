/*
 * Returns, for one scope, a map holding both the KPI list and case counts for those KPIs. The
 * onlyPinned flag chooses between pinned and all KPIs. AutomationFieldHelper then filters out
 * automation KPIs when no automation field is configured. That same filtered list is converted for
 * the kpiList entry and passed, with the view filter group, to CaseCountHelper for the
 * caseCountMap entry, so both entries cover the same KPIs. The class extends BetaSupportedFunction
 * and passes it the feature toggle client.
 */
package com.torneno.processHq.function.customKpi;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.miningdatasync.utils.AutomationFieldHelper;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processmining.BetaSupportedFunction;
import com.torneno.processminingclient.error.ProcessMiningClientException;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetKpisWithCasesByScopeIdFunction extends BetaSupportedFunction {

  private static final Logger LOGGER = LoggerFactory.getLogger(GetKpisWithCasesByScopeIdFunction.class);

  private static final long serialVersionUID = 1L;

  public static final Id FN_ID = new Id(Domain.SYS, "phq_getKpisWithCasesByScopeId");
  private static final String PARAM_SCOPE_ID = "scopeId";
  private static final String PARAM_VIEW_FILTER_GROUP = "viewFilterGroup";
  private static final String PARAM_ONLY_PINNED = "onlyPinned";

  /**
   * Public keys of the returned map, so callers can read the two entries by these names.
   */
  public static final String CASE_COUNT_MAP_KEY = "caseCountMap";
  public static final String KPI_LIST_KEY = "kpiList";

  private final transient KeywordedFunctionHelper keywordHelper;

  private final transient MiningKpiService miningKpiService;

  private final transient CustomKpiDtoConverter kpiDtoConverter;

  private final transient CaseCountHelper caseCountHelper;

  private final transient AutomationFieldHelper automationFieldHelper;

  public GetKpisWithCasesByScopeIdFunction(MiningKpiService miningKpiService,
                                           CustomKpiDtoConverter kpiDtoConverter,
                                           CaseCountHelper caseCountHelper,
                                           FeatureToggleClient featureToggleClient,
                                           AutomationFieldHelper automationFieldHelper) {
    // BetaSupportedFunction needs the toggle client, so it is handed up before the other fields
    // are set.
    super(featureToggleClient);
    this.miningKpiService = miningKpiService;
    this.kpiDtoConverter = kpiDtoConverter;
    this.caseCountHelper = caseCountHelper;
    this.automationFieldHelper = automationFieldHelper;
    // scopeId is mandatory, viewFilterGroup must be supplied but may be null, and onlyPinned may
    // be left out entirely.
    this.keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNotNull(PARAM_SCOPE_ID)
        .requiredNullable(PARAM_VIEW_FILTER_GROUP)
        .optional(PARAM_ONLY_PINNED)
        .build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
    final Long scopeId = params.getLong(PARAM_SCOPE_ID);
    // The raw filter value, which may be null, is wrapped once and reused for every KPI's case
    // count.
    ProcessMiningFilterGroup viewFilterGroup = new ProcessMiningFilterGroup(
        params.getValue(PARAM_VIEW_FILTER_GROUP));

    // When onlyPinned is omitted, it defaults to false, so all KPIs of the scope are fetched.
    final boolean onlyPinned = params.getBoolean(PARAM_ONLY_PINNED, false);

    try {
      List<MiningKpi> allKpisForScope = onlyPinned
          ? miningKpiService.getPinnedMiningKpisByScopeId(scopeId)
          : miningKpiService.getMiningKpisByScopeId(scopeId);

      // Filtering happens once, before both conversion and case counting, so the list and the
      // counts stay consistent.
      List<MiningKpi> allFilteredKpis = automationFieldHelper
          .filterAutomationKpisWithoutAutomationField(allKpisForScope);


      Value kpiListAsValue = kpiDtoConverter.convertFromEntityList(allFilteredKpis).toValue();
      // Counting uses the same filtered list as the KPI value above; passing the unfiltered list
      // would count KPIs that the result does not contain.
      ImmutableDictionary caseCountMap = caseCountHelper.getCaseCountsForKpis(allFilteredKpis,
          viewFilterGroup);

      // The case counts go into a nested map under caseCountMap, next to the converted list under
      // kpiList.
      return Type.MAP.valueOf(
          ImmutableDictionary.of(
              CASE_COUNT_MAP_KEY, Type.MAP.valueOf(caseCountMap),
              KPI_LIST_KEY, kpiListAsValue
          )
      );
    } catch (InsufficientPrivilegesException | ProcessMiningClientException | MiningProcessNotFoundException e) {
      // The log line omits the exception; the cause travels inside the RuntimeException thrown
      // next.
      LOGGER.error("Failed to get KPIs by Scope Id");
      throw new RuntimeException(e);
    }
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    // Classified as IO, unlike the database-bound sibling functions; this one also calls
    // CaseCountHelper, whose ProcessMiningClientException is caught above.
    return ResourceBoundCategory.IO;
  }
}
