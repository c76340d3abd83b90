/*
 * Exposes an expression function that takes a duration in milliseconds and returns, as a string,
 * the unit option that the injected converter suggests for that duration. A missing or null
 * argument returns a typed null string without calling the converter. Otherwise the argument is
 * parsed to a Long, the converter picks a unit option, and that option's value is returned.
 */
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
import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiUnitOption;
import com.torneno.processHq.utils.MillisToTextConverterUtils;
import com.torneno.processHq.utils.MillisecondToDaysConverterUtils;

public class AutoDetectKpiDurationUnitFn extends Function {
    private static final long serialVersionUID = 1L;
    /**
     * Id under the SYS domain that names this function.
     */
    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_autoDetectDurationUnit");

    private static final String PARAM_MILLISECONDS = "milliseconds";

    
    /**
     * Both fields are transient, so Java serialization skips them and they stay null in a
     * deserialized copy.
     */
    private final transient KeywordedFunctionHelper keywordHelper;
    private final transient MillisToTextConverterUtils millisToTextConverterUtils;

    public AutoDetectKpiDurationUnitFn(MillisToTextConverterUtils millisToTextConverterUtils) {
        this.millisToTextConverterUtils = millisToTextConverterUtils;
        // The helper is bound to this function and declares one parameter that must be supplied
        // but may be null.
        keywordHelper = 
            KeywordedFunctionHelper.builder()
                .requiredNullable(PARAM_MILLISECONDS)
                .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException { 

        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value); 
        Value millisecondsValue = params.getValue(PARAM_MILLISECONDS);
        // Both an absent Value and a Value holding null return a null of type STRING, so callers
        // still receive a string-typed result.
        if (millisecondsValue == null || millisecondsValue.isNull()) {
            return Type.STRING.nullValue();
        } else {
            // Parsing is delegated to the static utility, and its Long result goes straight to the
            // converter.
            Long milliseconds = MillisecondToDaysConverterUtils.parseMillisFromValue(millisecondsValue);
            ProcessMiningCustomKpiUnitOption suggestedUnit = millisToTextConverterUtils.getAutoDetectedCustomKpiUnit(milliseconds);
            return Type.STRING.valueOf(suggestedUnit.value());
        }
    }
}
