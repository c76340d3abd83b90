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
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.utils.text.PotentialReductionTextHelper;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;

/** 
 * Function for Appian ready text for Process HQ Insight Potential Reduction.
 */
public class BuildInsightPotentialReductionTextFn extends Function {
    private static final long serialVersionUID = 1L;
    /**
     * Id under the SYS domain that names this function.
     */
    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_buildInsightPotentialReductionText");

    private static final String PARAM_REDUCTION_VALUE = "reductionValue";
    private static final String PARAM_BASELINE_VALUE = "baselineValue";
    private static final String PARAM_KPI = "kpi";

    
    private final transient KeywordedFunctionHelper keywordHelper;
    private final transient PotentialReductionTextHelper potentialReductionTextHelper;
    private final transient CustomKpiDtoConverter customKpiDtoConverter;

    public BuildInsightPotentialReductionTextFn(
        PotentialReductionTextHelper potentialReductionTextHelper,
        CustomKpiDtoConverter customKpiDtoConverter
    ) {
        this.potentialReductionTextHelper = potentialReductionTextHelper;
        this.customKpiDtoConverter = customKpiDtoConverter;
        
        // All three parameters must be passed but may be null, so a caller cannot leave one out.
        keywordHelper = 
            KeywordedFunctionHelper.builder()
                .requiredNullable(PARAM_KPI)
                .requiredNullable(PARAM_REDUCTION_VALUE)
                .requiredNullable(PARAM_BASELINE_VALUE)
                .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException { 

        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value); 

        // A null kpi argument skips DTO construction and conversion, and the helper receives a
        // null MiningKpi.
        MiningKpi miningKpi = 
            params.get(PARAM_KPI) != null ? 
            customKpiDtoConverter.convertFromDto(new ProcessMiningCustomKpiDto(params.getValue(PARAM_KPI))) : 
            null;
        // The two values are read as boxed Doubles and passed on unchanged.
        Double reductionValue = params.getDouble(PARAM_REDUCTION_VALUE);
        Double baselineValue = params.getDouble(PARAM_BASELINE_VALUE);

        // The helper takes the baseline before the reduction, which is the reverse of the order
        // they are read above. Keep this argument order when editing the call.
        String insightPotentialReductionText = 
            potentialReductionTextHelper
                .getPotentialReductionText(
                    miningKpi, 
                    baselineValue, 
                    reductionValue
                );
        return Type.STRING.valueOf(insightPotentialReductionText);
    }
}
