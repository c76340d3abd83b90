/*
 * Exposes factor detail lookup to the expression engine as a keyworded function. eval turns six
 * keyworded arguments into a finding DTO, a KPI DTO, a numeric KPI value, an insight entity and a
 * view filter group. It also builds a PotentialImprovementConfig from the normalization length and
 * the insight's own savings configuration. It then delegates to the insight client and returns the
 * resulting FactorDetails as a map value. Client failures are logged and rethrown as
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
import com.torneno.processHq.insightclient.PotentialImprovementConfig;
import com.torneno.processHq.insightclient.ProcessInsightClient;
import com.torneno.processHq.insightclient.ProcessInsightClientException;
import com.torneno.processHq.insightclient.models.FactorDetails;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.savings.MiningInsightSavingsCfg;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;
import com.torneno.type.cdt.value.ProcessMiningInsightFindingDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetFactorDetailsFunction extends Function {
    private static final long serialVersionUID = 1L;
    /* Function metadata */
    public static final String FN_NAME = "phq_insight_getFactorDetails";
    /**
     * System-domain id under which the function supplier configuration registers this instance.
     */
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    /* Function parameter names */
    private static final String PARAM_FINDING = "finding";
    private static final String PARAM_KPI = "kpi";
    private static final String PARAM_KPI_VALUE = "kpiValue";
    private static final String PARAM_INSIGHT = "insight";
    private static final String PARAM_VIEW_FILTER_GROUP = "viewFilterGroup";
    /**
     * Length in milliseconds used for normalization; eval combines it with the insight's savings
     * configuration into the improvement config.
     */
    static final String PARAM_NORM_LENGTH_MS = "normalizationLengthMs";

    /**
     * These collaborators are transient, so they are kept out of the function's serialized form.
     */
    private final transient KeywordedFunctionHelper keywordHelper;
    private final transient ProcessInsightClient insightClient;

    private final transient ProcessHqInsightClientFunctionHelper helper;

    private final transient Logger LOG = LoggerFactory.getLogger(GetFactorDetailsFunction.class);

    public GetFactorDetailsFunction(ProcessInsightClient insightClient, ProcessHqInsightClientFunctionHelper helper) {
        this.insightClient = insightClient;
        this.helper = helper;
        // Every parameter is required by keyword but may be null. The set built here is what
        // toKeywordedMap in eval matches the incoming arguments against.
        this.keywordHelper = KeywordedFunctionHelper.builder()
            .requiredNullable(PARAM_FINDING)
            .requiredNullable(PARAM_KPI)
            .requiredNullable(PARAM_KPI_VALUE)
            .requiredNullable(PARAM_INSIGHT)
            .requiredNullable(PARAM_VIEW_FILTER_GROUP)
            .requiredNullable(PARAM_NORM_LENGTH_MS)
            .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(args);
        ProcessMiningInsightFindingDto findingDto = new ProcessMiningInsightFindingDto(params.getValue(PARAM_FINDING));
        ProcessMiningCustomKpiDto kpi = new ProcessMiningCustomKpiDto(params.getValue(PARAM_KPI));
        // The value is parsed through its string form, so it must read as a decimal number, for
        // example 1500 or 1.5E3. Anything else makes Double.parseDouble throw
        // NumberFormatException before the client is reached.
        Double kpiValue = Double.parseDouble(String.valueOf(params.getValue(PARAM_KPI_VALUE)));
        // The helper converts the argument to the persisted entity and can raise ScriptException.
        // The savings configuration used below is read from this entity, not passed as an
        // argument.
        MiningInsight insight = helper.getInsight(params.getValue(PARAM_INSIGHT));
        ProcessMiningFilterGroup viewFilterGroup = new ProcessMiningFilterGroup(params.getValue(PARAM_VIEW_FILTER_GROUP));
        // Parsed the same way as kpiValue, with the same requirement that it reads as a number.
        Double normalizationLengthMs = Double.parseDouble(String.valueOf(params.getValue(PARAM_NORM_LENGTH_MS)));
        MiningInsightSavingsCfg savingsCfg = insight.getSavingsCfg();
        PotentialImprovementConfig improvementConfig = new PotentialImprovementConfig(normalizationLengthMs, savingsCfg);

        // Returns the details as a bare map value, without the success result wrapper the
        // suggested factors function uses.
        return getFactorDetails(findingDto, kpi, kpiValue, insight, viewFilterGroup, improvementConfig
        ).toMapValue();
    }

    public FactorDetails getFactorDetails(
        ProcessMiningInsightFindingDto findingDto,
        ProcessMiningCustomKpiDto kpi,
        Double kpiValue,
        MiningInsight miningInsight,
        ProcessMiningFilterGroup viewFilterGroup,
        PotentialImprovementConfig potentialImprovementConfig
    ) throws ScriptException {
        // Only ProcessInsightClientException is translated into ScriptException. Any other runtime
        // exception from the client reaches the caller unchanged.
        try {
            return insightClient.getFactorDetails(findingDto, kpi, kpiValue, miningInsight, viewFilterGroup, potentialImprovementConfig);
        } catch (ProcessInsightClientException e) {
            LOG.error("Error in Insight Client when getting factor details", e);
            throw new ScriptException(e);
        }
    }
}
