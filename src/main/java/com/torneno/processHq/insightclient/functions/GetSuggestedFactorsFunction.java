/*
 * Exposes factor suggestion to the expression engine as a keyworded function. eval converts the
 * KPI, normalization length, insight, view filter group and a list of factor type names into typed
 * values. It builds a PotentialImprovementConfig from the length and the insight's savings
 * configuration and asks the insight client for suggested factors. Each returned factor becomes a
 * map value in a list, wrapped as a success result. Client failures are logged and rethrown as
 * ScriptException.
 */
package com.torneno.processHq.insightclient.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentValueList;
import com.torneno.processHq.insightclient.PotentialImprovementConfig;
import com.torneno.processHq.insightclient.ProcessInsightClient;
import com.torneno.processHq.insightclient.ProcessInsightClientException;
import com.torneno.processHq.insightclient.models.FactorType;
import com.torneno.processHq.insightclient.models.SuggestedFactor;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.savings.MiningInsightSavingsCfg;
import com.torneno.processmining.utils.ProcessMiningClientResult;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetSuggestedFactorsFunction extends Function {
    private static final long serialVersionUID = 1L;

    /* Function metadata */
    public static final String FN_NAME = "phq_insight_getSuggestedFactors";
    /**
     * System-domain id under which the function supplier configuration registers this instance.
     */
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    private final transient KeywordedFunctionHelper keywordHelper;

    private static final String PARAM_KPI = "kpi";
    static final String PARAM_NORM_LENGTH_MS = "normalizationLengthMs";
    static final String PARAM_INSIGHT = "insight";
    static final String PARAM_VIEW_FILTER_GROUP = "viewFilterGroup";
    /**
     * A list of names, each resolved with FactorType.valueOf, so every name must match a
     * FactorType name exactly.
     */
    static final String PARAM_FACTOR_TYPES = "factorTypes";

    private final transient ProcessInsightClient insightClient;

    private final transient ProcessHqInsightClientFunctionHelper helper;

    private final transient Logger LOG = LoggerFactory.getLogger(GetSuggestedFactorsFunction.class);

  /**
   * All five parameters are required by keyword but may be null.
   */
  public GetSuggestedFactorsFunction(ProcessInsightClient insightClient, ProcessHqInsightClientFunctionHelper helper) {
    this.insightClient = insightClient;
        this.helper = helper;
        this.keywordHelper =
            KeywordedFunctionHelper.builder()
                .requiredNullable(PARAM_KPI)
                .requiredNullable(PARAM_NORM_LENGTH_MS)
                .requiredNullable(PARAM_INSIGHT)
                .requiredNullable(PARAM_VIEW_FILTER_GROUP)
                .requiredNullable(PARAM_FACTOR_TYPES)
                .build(this);
  }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(args);
        ProcessMiningCustomKpiDto kpi = new ProcessMiningCustomKpiDto(params.getValue(PARAM_KPI));
        // The value is parsed through its string form, so it must read as a decimal number, for
        // example 86400000. Anything else makes Double.parseDouble throw NumberFormatException.
        Double normalizationLengthMs = Double.parseDouble(String.valueOf(params.getValue(PARAM_NORM_LENGTH_MS)));
        // The helper converts the argument to the persisted entity; its savings configuration
        // feeds the improvement config below.
        MiningInsight insight = helper.getInsight(params.getValue(PARAM_INSIGHT));
        ProcessMiningFilterGroup viewFilterGroup = new ProcessMiningFilterGroup(params.getValue(PARAM_VIEW_FILTER_GROUP));
        // The keyworded list is cast to a string array using the evaluation context, giving the
        // raw names resolved below.
        String[] factorTypeNames = params.getListOfStringCastStorage(PARAM_FACTOR_TYPES, context);
        MiningInsightSavingsCfg savingsCfg = insight.getSavingsCfg();
        PotentialImprovementConfig improvementConfig = new PotentialImprovementConfig(normalizationLengthMs, savingsCfg);
        // Stream.toList yields an unmodifiable list. If FactorType is an enum, an unmatched name
        // makes valueOf throw IllegalArgumentException, and evaluation stops before the client is
        // called.
        List<FactorType> factorTypes = Arrays.stream(factorTypeNames).map(FactorType::valueOf).toList();

        List<SuggestedFactor> suggestedFactors = getSuggestedFactors(
            kpi, improvementConfig, insight, viewFilterGroup, factorTypes
        );

        // A fresh list is built per call and filled in the order the client returned the factors,
        // so three suggested factors give a three-element list.
        FluentValueList suggestedFactorValues = FluentValueList.create();
        suggestedFactors.forEach(factor -> suggestedFactorValues.add(factor.toMapValue()));
        // Wrapped as a success result, so callers read the list out of the result value. Client
        // errors never reach this line because they throw instead.
        return ProcessMiningClientResult.successResult(suggestedFactorValues.toValue()).toValue();
    }

    public List<SuggestedFactor> getSuggestedFactors(
        ProcessMiningCustomKpiDto kpi,
        PotentialImprovementConfig improvementConfig, MiningInsight
        insight, ProcessMiningFilterGroup viewFilterGroup,
        List<FactorType> factorTypes
    ) throws ScriptException {
        // Only ProcessInsightClientException is translated into ScriptException. Other runtime
        // exceptions propagate unchanged.
        try {
            return insightClient.getSuggestedFactors(kpi, improvementConfig, insight, viewFilterGroup, factorTypes);
        } catch (ProcessInsightClientException e) {
            LOG.error("Error in Insight Client when getting suggested factors", e);
            throw new ScriptException(e);
        }
    }
}
