/*
 * Exposes an expression function that turns a discovered process model into nested counts of how
 * often one event directly follows another. eval maps the call's arguments to the single
 * discoveredModel parameter, wraps that value in the model DTO, and passes it to
 * calculateSequenceCounts. The result is a map of from-event to an inner map of to-event to total
 * count as a string, returned as a MAP value. The only instance state is the keyword helper, which
 * the constructor builds.
 */
package com.torneno.processHq.function.processAnalysis;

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
import com.torneno.type.cdt.value.ProcessMiningDirectFollowerDto;
import com.torneno.type.cdt.value.ProcessMiningDiscoveredModelResultDto;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CalculateSequenceCountsFunction extends Function {
    private static final long serialVersionUID = 1L;
    /**
     * The supplier config registers this function under this id, so scripts call it by this name.
     */
    public static final Id FN_ID = new Id(Domain.SYS, "phq_execDashboard_calculateSequenceCounts");
    static final String PARAM_DISCOVERED_MODEL = "discoveredModel";

    /**
     * Transient, so Java serialization of the function leaves it out; only the constructor assigns
     * it.
     */
    private final transient KeywordedFunctionHelper keywordHelper;

    public CalculateSequenceCountsFunction() {
        keywordHelper = KeywordedFunctionHelper.builder()
                .requiredNotNull(PARAM_DISCOVERED_MODEL)
                .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        // The helper maps the raw argument array onto the parameter names declared in the
        // constructor.
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);

        Value discoveredModelValue = params.getValue(PARAM_DISCOVERED_MODEL);
        // Wraps the untyped value so the direct-follower statistics can be read through typed
        // getters.
        ProcessMiningDiscoveredModelResultDto discoveredModel = new ProcessMiningDiscoveredModelResultDto(discoveredModelValue);
        return Type.MAP.valueOf(ImmutableDictionary.of(calculateSequenceCounts(discoveredModel)));

    }

    /**
     * Sums the direct follower counts per from-event and to-event, giving a map of from-event to a map of
     * to-event to the total count as a string.
     */
    private Map<String, Value> calculateSequenceCounts(ProcessMiningDiscoveredModelResultDto discoveredModel) {
        List<ProcessMiningDirectFollowerDto> directFollowers = discoveredModel.getDirectFollowerStatistics().getDirectFollowers();
        // Groups first by from-event, then by to-event, and sums the parsed counts. For example,
        // followers A→B "3", A→B "2" and A→C "1" give {A: {B: "5", C: "1"}}. A count that is not a
        // decimal long makes Long.parseLong throw NumberFormatException, and an empty follower
        // list gives an empty map.
        return directFollowers.stream()
                .collect(Collectors.groupingBy(ProcessMiningDirectFollowerDto::getFromEvent,
                         Collectors.collectingAndThen(
                         Collectors.groupingBy(
                                 ProcessMiningDirectFollowerDto::getToEvent,
                                 Collectors.collectingAndThen(
                                         Collectors.summingLong(followerDto -> Long.parseLong(followerDto.getCount())),
                                		 sumLong -> Value.valueOf(Type.STRING.valueOf(sumLong.toString()))
                                 )),
                               innerMap -> Type.MAP.valueOf(ImmutableDictionary.of(innerMap)))));
    }
}
