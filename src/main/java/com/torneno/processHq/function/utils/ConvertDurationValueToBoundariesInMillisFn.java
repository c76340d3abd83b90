/*
 * Converts an integer duration in a named unit, combined with a comparison operator, into lower
 * and upper millisecond bounds for filtering. eval reads three required keyword arguments and
 * resolves the unit and operator from their string values into expression-side enums. It then maps
 * both onto persistence enums by constant name and scales the duration to milliseconds. The
 * operator computes the boundaries around that value. The result is a plain map of two doubles
 * and, unlike a success dictionary, carries no status wrapper.
 */
package com.torneno.processHq.function.utils;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningDurationFilterOperator;
import com.torneno.core.expr.portable.cdt.ProcessMiningDurationUnitOption;
import com.torneno.processHq.persistence.entities.DurationFilterOperator;
import com.torneno.processHq.persistence.entities.customKpi.sla.KpiSlaDurationUnitInMilliseconds;

/**
 * Converts a KPI SLA value into boundaries (lower inclusive, upper inclusive) in milliseconds.
 */
public class ConvertDurationValueToBoundariesInMillisFn extends Function {

    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_convertDurationValueToBoundariesInMillis");

    private static final String PARAM_DURATION = "duration";
    private static final String PARAM_TIME_UNIT = "timeUnit";
    private static final String PARAM_FILTER_OPERATOR = "filterOperator";
    private static final String RETURN_LOWER_BOUND_MILLIS_INCLUSIVE = "lowerBoundMillisInclusive";
    private static final String RETURN_UPPER_BOUND_MILLIS_INCLUSIVE = "upperBoundMillisInclusive";

    /**
     * All three arguments must be present and non-null, which is why eval reads them without any
     * null checks.
     */
    private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
            .requiredNotNull(PARAM_DURATION)
            .requiredNotNull(PARAM_TIME_UNIT)
            .requiredNotNull(PARAM_FILTER_OPERATOR).build(this);

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {

        KeywordedFunctionHelper.KeywordedParamMap paramMap = keywordHelper.toKeywordedMap(value);
        int sailDuration = paramMap.getInt(PARAM_DURATION);
        // Unit and operator arrive as strings and are matched against the expression-facing enums
        // by their serialized values, not by constant names.
        ProcessMiningDurationUnitOption sailTimeUnit = ProcessMiningDurationUnitOption.fromValue(paramMap.getValue(PARAM_TIME_UNIT).toString());
        ProcessMiningDurationFilterOperator sailFilterOperator = ProcessMiningDurationFilterOperator.fromValue(paramMap.getValue(PARAM_FILTER_OPERATOR).toString());
        // The operator crosses to the persistence enum by constant name, so both enums must
        // declare matching names; Enum.valueOf throws IllegalArgumentException for any name
        // DurationFilterOperator lacks.
        DurationFilterOperator filterOperator = DurationFilterOperator.valueOf(sailFilterOperator.name());

        // The unit is also looked up by the expression enum's constant name, and the resulting
        // entry scales the integer duration to milliseconds as a double.
        KpiSlaDurationUnitInMilliseconds unitInMillis = KpiSlaDurationUnitInMilliseconds.getBySlaDurationUnitName(sailTimeUnit.name());
        double valueInMillis = unitInMillis.toMilliseconds(sailDuration);

        // The cast to long truncates any fraction, so for example 1500.9 ms becomes 1500 before
        // the operator derives its bounds.
        DurationFilterOperator.MillisecBoundaries boundaries = filterOperator.getMillisecBoundariesForValue((long) valueInMillis);

        // Both long bounds are boxed as Double so they fit the DOUBLE values of the returned map
        // under the two inclusive-bound keys.
        return Type.MAP.valueOf(ImmutableDictionary.of(RETURN_LOWER_BOUND_MILLIS_INCLUSIVE, Type.DOUBLE.valueOf(Double.valueOf(boundaries.lowerBoundInclusive())),
                RETURN_UPPER_BOUND_MILLIS_INCLUSIVE, Type.DOUBLE.valueOf(Double.valueOf(boundaries.upperBoundInclusive()))));
    }
}
