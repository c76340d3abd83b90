/*
 * Computes a readable average for a duration given in milliseconds by picking a unit from the size
 * of the value, converting the count into that unit and returning both as a success dictionary.
 * eval parses the single keyword argument and passes the long to getAverageTimeUnit, which
 * resolves the unit and converts the value. buildResultMap then packs the pair under the two fixed
 * keys.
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
import com.torneno.core.expr.portable.cdt.ProcessMiningDurationUnitOption;
import com.torneno.object.action.ReturnDictionary;
import com.torneno.processHq.dtoConverters.customKpi.util.MiningKpiDtoConverterUtil;
import com.torneno.processHq.persistence.entities.customKpi.sla.KpiSlaDurationUnitInMilliseconds;
import com.torneno.processHq.utils.MillisecondToDaysConverterUtils;

public class ConvertDurationToAverageTimeUnitFn extends Function {

    private static final long serialVersionUID = 1L;
    /**
     * Identifier under which this function is exposed in the system domain.
     */
    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_convertMillisecondsToAverageTimeUnit");

    static final String AVERAGE_DURATION_KEY = "averageDuration";
    static final String TIME_UNIT_KEY = "timeUnit";

    private static final String PARAM_MILLISECONDS = "milliseconds";
    /**
     * Key order must match the value order in buildResultMap, since the dictionary pairs keys and
     * values by array position.
     */
    private static final String[] RETURN_MAP_PARAMETERS = { AVERAGE_DURATION_KEY, TIME_UNIT_KEY };

    /**
     * Declares one keyword argument that must be supplied but may be null; the helper is
     * transient, so it is left out of serialized function state.
     */
    private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
            .requiredNullable(PARAM_MILLISECONDS).build(this);

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
        // Turning the raw value, including a null one, into a long is left entirely to
        // MillisecondToDaysConverterUtils.
        long milliseconds = MillisecondToDaysConverterUtils.parseMillisFromValue(params.getValue(PARAM_MILLISECONDS));
        return getAverageTimeUnit(milliseconds);
    }

    private Value getAverageTimeUnit(long milliseconds) {
        // The unit is chosen from the millisecond count itself, the same count is then expressed
        // in that unit as a double, and the unit is translated to its process mining option
        // through a shared lookup map.
        final KpiSlaDurationUnitInMilliseconds kpiDurationUnit = KpiSlaDurationUnitInMilliseconds.resolveDurationUnit(milliseconds);
        final double convertedValue = kpiDurationUnit.fromMillisToDuration(milliseconds);
        final ProcessMiningDurationUnitOption pmDurationUnit = MiningKpiDtoConverterUtil.DURATION_UNIT_PROCESS_MINING_MAP
                .get(kpiDurationUnit);
        return buildResultMap(convertedValue, pmDurationUnit);
    }

    static Value buildResultMap(double averageDuration, ProcessMiningDurationUnitOption durationUnit) {
        // The duration is stored as a DOUBLE and the unit as the option's string value, then
        // wrapped by ReturnDictionary as a success result.
        ImmutableDictionary immutableDictionary = new ImmutableDictionary(RETURN_MAP_PARAMETERS, new Value[] {
                Type.DOUBLE.valueOf(averageDuration), Type.STRING.valueOf(durationUnit.value()) });
        return ReturnDictionary.returnSuccess(Type.MAP.valueOf(immutableDictionary));
    }
}
