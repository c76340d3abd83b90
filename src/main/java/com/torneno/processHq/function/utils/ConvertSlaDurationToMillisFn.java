/*
 * Turns an SLA duration given as a count of named units into milliseconds, returned as a double.
 * eval reads both keyword parameters and finds the unit with
 * KpiSlaDurationUnitInMilliseconds.getBySlaDurationUnitName. That unit's toMilliseconds then
 * scales the count.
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
import com.torneno.processHq.persistence.entities.customKpi.sla.KpiSlaDurationUnitInMilliseconds;
import com.torneno.processHq.utils.MillisecondToDaysConverterUtils;

/**
 *   Parameters:
 *
 *      duration: [Required] The length of time for the configured SLA.
 *
 *      durationUnits: [Required] The name of the SLA duration unit of the given duration.
 *
 *   Returns the duration in milliseconds.
 */

public class ConvertSlaDurationToMillisFn extends Function {
    private static final long serialVersionUID = 1L;
    /**
     * Both parameters are required but nullable, so a null can reach eval.
     */
    private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNullable(PARAM_DURATION)
        .requiredNullable(PARAM_DURATION_UNITS)
        .build(this);

    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_convertSlaDurationToMillisFn");

    private static final String PARAM_DURATION = "duration";
    private static final String PARAM_DURATION_UNITS = "durationUnits";

    @Override
    public Value eval(EvalPath evalPath, Value[] parameters, AppianScriptContext context) 
    throws ScriptException
    {
        final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(parameters);

        // The number is read with the millis parser, but it is a count of durationUnit units that
        // toMilliseconds scales. Storing it in a primitive long unboxes the parsed Long, so a null
        // there throws NullPointerException.
        long slaDuration = MillisecondToDaysConverterUtils.parseMillisFromValue(params.getValue(PARAM_DURATION));
        final String durationUnit = params.getString(PARAM_DURATION_UNITS);    
        
        final KpiSlaDurationUnitInMilliseconds kpiDurationUnit = KpiSlaDurationUnitInMilliseconds.getBySlaDurationUnitName(durationUnit);
        double durationMs = kpiDurationUnit.toMilliseconds(slaDuration);

        return Type.DOUBLE.valueOf(durationMs);
    }
}
