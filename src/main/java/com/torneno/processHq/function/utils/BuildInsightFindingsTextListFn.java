package com.torneno.processHq.function.utils;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.insightclient.PotentialImprovementConfig;
import com.torneno.processHq.insightclient.functions.ProcessHqInsightClientFunctionHelper;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.persistence.entities.savings.MiningInsightSavingsCfg;
import com.torneno.processHq.utils.text.InsightFindingsTextHelper;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/** 
 * Function for Appian ready text for Process HQ Insight Findings.
 */
public class BuildInsightFindingsTextListFn extends Function {
    private static final long serialVersionUID = 1L;
    /**
     * Id under the SYS domain that names this function.
     */
    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_buildInsightFindingsTextList");

    private static final String PARAM_INSIGHT = "insight";
    private static final String PARAM_FORMAT_WITH_MARKUP = "withMarkup";
    private static final String PARAM_KPI = "kpi";
    private static final String PARAM_NORM_LENGTH_MS = "normalizationLengthMs";

    
    private final transient KeywordedFunctionHelper keywordHelper;
    private final transient InsightFindingsTextHelper insightFindingsTextHelper;
    private final transient CustomKpiDtoConverter kpiDtoConverter;
    private final transient ProcessHqInsightClientFunctionHelper helper;


    public BuildInsightFindingsTextListFn(
        InsightFindingsTextHelper insightFindingsTextHelper,
        CustomKpiDtoConverter kpiDtoConverter,
        ProcessHqInsightClientFunctionHelper helper
    ) {
        this.insightFindingsTextHelper = insightFindingsTextHelper;
        this.kpiDtoConverter = kpiDtoConverter;
        this.helper = helper;
        
        // The insight and the markup flag must be passed but may be null; the normalization length
        // and the kpi may be left out.
        keywordHelper = 
            KeywordedFunctionHelper.builder()
                .requiredNullable(PARAM_INSIGHT)
                .requiredNullable(PARAM_FORMAT_WITH_MARKUP)
                .optional(PARAM_NORM_LENGTH_MS)
                .optional(PARAM_KPI)
                .build(this);

    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException { 
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value); 
        final boolean formatWithMarkup = params.getBoolean(PARAM_FORMAT_WITH_MARKUP);

        MiningInsight insight = 
            helper.getInsight(params.getValue(PARAM_INSIGHT));

    
        // When no kpi is given, the DTO is null, so getInsightFindingsTextList skips KPI
        // conversion and passes a null MiningKpi on.
        ProcessMiningCustomKpiDto kpiDto =  params.get(PARAM_KPI) != null ?  new ProcessMiningCustomKpiDto(params.getValue(PARAM_KPI)): null;

        // The value is boxed and goes unchanged to isValid, which decides whether an improvement
        // config is built.
        Double normalizationLengthMs = params.getDouble(PARAM_NORM_LENGTH_MS);
        List<String> insightFindingsTextList = getInsightFindingsTextList(kpiDto, insight, normalizationLengthMs, formatWithMarkup);
        // The list is copied into a String array so the STRING list type can wrap it.
        return Type.LIST_OF_STRING.valueOf(insightFindingsTextList.toArray(new String[0]));
    
    }

    /**
     * Package-private worker for eval that takes already parsed inputs, so it can be called
     * directly without building Value arguments.
     */
    List<String> getInsightFindingsTextList(
        ProcessMiningCustomKpiDto kpiDto,
        MiningInsight miningInsight,
        Double normalizationLengthMs,
        boolean formatWithMarkup
    ) {
        // Findings are sorted in ascending order index, so indexes 2, 0, 1 produce text in the
        // order 0, 1, 2. Stream.toList returns an unmodifiable list.
        List<MiningInsightFinding> sortedFindings = 
            miningInsight
                .getInsightFindings()
                .stream()
                .sorted(Comparator.comparing(MiningInsightFinding::getOrderIndex))
                .toList();

        MiningKpi miningKpi =  kpiDto == null ? null : kpiDtoConverter.convertFromDto(kpiDto);
        MiningInsightSavingsCfg savingsCfg = miningInsight.getSavingsCfg();

        // Example: a savings config with a timeframe but no normalization length gives a null
        // config, and the text helper then receives no improvement settings.
        PotentialImprovementConfig improvementConfig = 
            isValid(normalizationLengthMs, savingsCfg) ? 
            new PotentialImprovementConfig(
                normalizationLengthMs,
                savingsCfg
            ) : null;
                    
        return insightFindingsTextHelper
            .buildInsightFindingsTextList(
                miningKpi,
                sortedFindings,
                improvementConfig,
                formatWithMarkup);
    }

    /**
     * Stream.of evaluates its arguments eagerly, so the separate null check on savingsCfg must
     * short-circuit before getTimeframe is called. Without it a null config would throw a
     * NullPointerException. The method returns true only when the config, its timeframe and the
     * normalization length are all non-null.
     */
    private static boolean isValid(Double normalizationLengthMs, MiningInsightSavingsCfg savingsCfg) {
        return 
            savingsCfg != null &&
            Stream
                .of(
                    savingsCfg,
                    savingsCfg.getTimeframe(),
                    normalizationLengthMs
                )
                .allMatch(Objects::nonNull);
    }
}
