package com.torneno.processHq.function.utils;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.utils.MillisToTextConverterUtils;
import com.torneno.processHq.utils.MillisecondToDaysConverterUtils;
import com.torneno.processmining.BetaSupportedFunction;

import java.io.Serial;

/**
 * This function translates milliseconds into a textual representation of the duration.
 *
 * @param milliseconds: [Required] Any duration, in milliseconds.
 * @param timeUnits:    [Optional] The unit of time for the duration.
 * @param isNonAbbreviated: [Optional] Returns non abbreviated time units. If false, output will be shortened. Default value is false.
 * @return The textual representation of the duration.
 */
public class ConvertMillisToTextFormatFn extends BetaSupportedFunction {

    @Serial
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_convertMillisToTextFormat");
    private static final String PARAM_MILLISECONDS = "milliseconds";
    private static final String PARAM_TIME_UNITS = "timeUnits";
    private static final String PARAM_IS_NON_ABBREVIATED = "isNonAbbreviated";

    /**
     * This is built in the constructor. The milliseconds argument accepts null, and timeUnits and
     * isNonAbbreviated may be omitted.
     */
    private final transient KeywordedFunctionHelper keywordHelper;
    private final transient MillisToTextConverterUtils millisToTextConverterUtils;

    public ConvertMillisToTextFormatFn(MillisToTextConverterUtils millisToTextConverterUtils, FeatureToggleClient featureToggleClient) {
        super(featureToggleClient);
        this.millisToTextConverterUtils = millisToTextConverterUtils;
        this.keywordHelper = KeywordedFunctionHelper.builder()
            .requiredNullable(PARAM_MILLISECONDS)
            .optional(PARAM_TIME_UNITS)
            .optional(PARAM_IS_NON_ABBREVIATED)
        .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] parameters, AppianScriptContext appianScriptContext)
        throws ScriptException {
        final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(parameters);

        Long milliseconds = MillisecondToDaysConverterUtils.parseMillisFromValue(params.getValue(PARAM_MILLISECONDS));
        final String timeUnits = params.getString(PARAM_TIME_UNITS);
        // A missing or null flag counts as false, which gives abbreviated output. The null check
        // must come before the Boolean is unboxed.
        final boolean isNonAbbreviated = params.getBoolean(PARAM_IS_NON_ABBREVIATED) != null && params.getBoolean(PARAM_IS_NON_ABBREVIATED);

        // MillisToTextConverterUtils owns the unit handling and abbreviation. This function only
        // adapts the arguments and wraps the text as a String value.
        String durationDisplay = millisToTextConverterUtils.formatDurationDisplay(milliseconds, timeUnits, isNonAbbreviated);

        return Type.STRING.valueOf(durationDisplay);
    }
}
