/*
 * Formats an integer, a double or numeric text as a locale-aware string with digit grouping and at
 * most two decimals, for the sys-domain function registered under FN_ID. eval converts the single
 * argument to a Double according to its type, then formats it with a DecimalFormat that uses the
 * evaluation context's locale symbols.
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class ProcessHqFormatNumberFn extends Function {
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_formatNumber");

    private static final String PARAM_NUMBER = "number";
    private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
            .requiredNullable(PARAM_NUMBER)
            .build(this);

    @Override
    public Value eval(final EvalPath evalPath, Value[] value, final AppianScriptContext context) throws ScriptException {

        final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
        Value providedValue = params.getValue(PARAM_NUMBER);
        Type providedValueType = providedValue.getType();
        
        // Groups digits in threes and shows at most two fraction digits, rounded by
        // DecimalFormat's default half-even mode. With an English locale, 1234.567 becomes
        // "1,234.57" and 5 becomes "5".
        final DecimalFormat formatter = new DecimalFormat("#,###.##", new DecimalFormatSymbols(context.getLocale()));
        Double providedDouble;

        if (providedValueType.equals(Type.STRING)) {
            // Empty text formats as zero; text that is not a number is returned unchanged
            String stringValue = (String) providedValue.getValue();
            if (stringValue.isEmpty()) {
                return Type.STRING.valueOf("0");
            }
            try {
                // Double.valueOf reads "." as the decimal point whatever the locale. So "1234.5"
                // is formatted, and "1e3" becomes "1,000", but "1234,5" fails and is returned as
                // given.
                providedDouble = Double.valueOf(stringValue);
            } catch (NumberFormatException e) {
                return providedValue;
            }
        } else if (providedValueType.equals(Type.INTEGER)) {
            providedDouble = (double) ((Integer) providedValue.getValue());
        } else if (providedValueType.equals(Type.DOUBLE)) {
            providedDouble = (Double) providedValue.getValue();
        } else {
            // Types other than text, integer or double raise an exception rather than being passed
            // through.
            throw new IllegalArgumentException("Cannot format unsupported type : " + providedValueType);
        }

        // The result is always text, even for integer input, because of the grouping separators.
        return Type.STRING.valueOf(formatter.format(providedDouble));
    }
}
