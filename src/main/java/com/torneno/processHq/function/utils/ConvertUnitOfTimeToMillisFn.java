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

import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *   Parameters:
 *
 *      numOfUnits: [Required] The number of units of time to convert.
 *
 *      timeUnit: [Required] A unit of time, matched case-insensitively against the names of ChronoUnit.
 *
 *   Returns the given period in milliseconds.
 */

public class ConvertUnitOfTimeToMillisFn extends Function
{
    private static final long serialVersionUID = 1L;
    /**
     * Both arguments are required and must not be null.
     */
    private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNotNull(PARAM_NUM_OF_UNITS)
        .requiredNotNull(PARAM_TIME_UNIT)
        .build(this);

    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_convertUnitOfTimeToMillis");

    private static final String PARAM_TIME_UNIT = "timeUnit";
    private static final String PARAM_NUM_OF_UNITS = "numOfUnits";
    private static final Logger LOG = LoggerFactory.getLogger(ConvertUnitOfTimeToMillisFn.class);

    @Override
    public Value eval(EvalPath evalPath, Value[] parameters, AppianScriptContext context) 
    throws ScriptException
    {
        final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(parameters);
        
        // Parse parameters
        double numOfUnit = params.getDouble(PARAM_NUM_OF_UNITS);
        final String unit = params.getString(PARAM_TIME_UNIT);

        // Find unit
        Optional<ChronoUnit> optionalUnit = Arrays.stream(ChronoUnit.values())
            .filter(chronoUnit -> chronoUnit.toString().equalsIgnoreCase(unit))
            .findFirst();

        // unit must exist in java's ChronoUnit enum
        if (optionalUnit.isPresent()) {
            // Names match ChronoUnit.toString, such as "Hours" or "HalfDays", so "half_days" finds
            // nothing. MONTHS uses its estimated length: 2 months is 2 × 2,629,746,000 ms. NANOS
            // and MICROS give fractions of a millisecond per unit, and FOREVER gives a very large
            // value.
            double milliseconds = numOfUnit * (optionalUnit.get().getDuration().getSeconds() * 1000.0 + optionalUnit.get().getDuration().getNano() / 1_000_000.0);
            return Type.DOUBLE.valueOf(milliseconds);
        }

        String message = String.format("%s is not an existing unit in ChronoUnit. See ChronoUnit.java for allowed types.", unit);
        LOG.error(message);
        throw new ScriptException(message);
    }
}
