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
import com.torneno.processHq.utils.MillisToUnitOfTimeConverterUtils;
import com.torneno.processHq.utils.MillisecondToDaysConverterUtils;
import com.torneno.processmining.BetaSupportedFunction;

import java.io.Serial;

/**
 * This function translates milliseconds to a specified unit of time.
 *
 * @param milliseconds: [Required] Any duration, in milliseconds.
 * @param timeUnit:     [Required] The unit of time for the duration.
 * @param decimalPlaces:[Optional] The number of digits displayed past the decimal point. By default, this is set to zero.
 * @return The duration value, in the specified time unit.
 */
public class ConvertMillisToUnitOfTimeFn extends BetaSupportedFunction {

    @Serial
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_convertMillisToUnitOfTime");
    private static final String PARAM_MILLISECONDS = "milliseconds";
    private static final String PARAM_TIME_UNIT = "timeUnit";
    private static final String PARAM_DECIMAL_PLACES = "decimalPlaces";

    /**
     * The milliseconds and timeUnit arguments accept null, and decimalPlaces may be omitted.
     */
    private final transient KeywordedFunctionHelper keywordHelper;
    private final transient MillisToUnitOfTimeConverterUtils millisToUnitOfTimeConverterUtils;

    public ConvertMillisToUnitOfTimeFn(MillisToUnitOfTimeConverterUtils millisToUnitOfTimeConverterUtils, FeatureToggleClient featureToggleClient) {
        super(featureToggleClient);
        this.millisToUnitOfTimeConverterUtils = millisToUnitOfTimeConverterUtils;
        this.keywordHelper = KeywordedFunctionHelper.builder()
            .requiredNullable(PARAM_MILLISECONDS)
            .requiredNullable(PARAM_TIME_UNIT)
            .optional(PARAM_DECIMAL_PLACES)
        .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] parameters, AppianScriptContext appianScriptContext)
        throws ScriptException {
        final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(parameters);

        Long milliseconds = MillisecondToDaysConverterUtils.parseMillisFromValue(params.getValue(PARAM_MILLISECONDS));
        final String timeUnit = params.getString(PARAM_TIME_UNIT);
        // An omitted decimalPlaces means zero. A supplied value must arrive as an Integer, since
        // any other boxed type fails this cast with ClassCastException.
        final int decimalPlaces = params.get(PARAM_DECIMAL_PLACES) == null ? 0 : (Integer) params.get(PARAM_DECIMAL_PLACES);

        // The utility takes the unit first and milliseconds second, which differs from this
        // function's parameter order.
        double convertedValue = millisToUnitOfTimeConverterUtils.convertToUnitOfTime(timeUnit, milliseconds, decimalPlaces);

        // The result is always a Double, even when decimalPlaces is zero.
        return Type.DOUBLE.valueOf(convertedValue);
    }
}
