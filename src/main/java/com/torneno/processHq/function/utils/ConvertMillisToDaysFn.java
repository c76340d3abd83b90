/*
 * Converts a duration in milliseconds to days, computed with a requested number of decimal places,
 * and returns it as a double. The keyword helper requires both milliseconds, which may be null,
 * and a non-null decimalPlaces. eval parses the milliseconds value and reads decimalPlaces as an
 * int. It passes both to MillisecondToDaysConverterUtils.getMetricInDays and widens the returned
 * Number to a double value.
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
import com.torneno.processHq.utils.MillisecondToDaysConverterUtils;

public class ConvertMillisToDaysFn extends Function {

    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_convertMillisToDays");

    private static final String PARAM_MILLISECONDS = "milliseconds";
    private static final String PARAM_DECIMAL_PLACES = "decimalPlaces";

    /**
     * milliseconds is declared requiredNullable, so a null value reaches the parser below instead
     * of being rejected by the helper.
     */
    private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
            .requiredNullable(PARAM_MILLISECONDS)
            .requiredNotNull(PARAM_DECIMAL_PLACES)
            .build(this);

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap params = this.keywordHelper.toKeywordedMap(value);

        // The raw Value goes to the utility's parser rather than to getLong, so the utility
        // decides how each accepted input form becomes a Long.
        Long milliseconds = MillisecondToDaysConverterUtils.parseMillisFromValue(params.getValue(PARAM_MILLISECONDS));
        int decimalPlaces = params.getInt(PARAM_DECIMAL_PLACES);
        Number metricInDays = MillisecondToDaysConverterUtils.getMetricInDays(milliseconds, decimalPlaces);

        // Whatever Number the utility returns is widened through doubleValue, so callers always
        // receive a DOUBLE value.
        return Type.DOUBLE.valueOf(metricInDays.doubleValue());
    }
}
