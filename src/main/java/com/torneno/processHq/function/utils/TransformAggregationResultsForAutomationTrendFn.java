/*
 * Computes, for each month, what share of the summed frequencies belongs to automation
 * identifiers, and exposes this as an expression function. eval reads three parallel lists by
 * keyword: month labels, automation identifier values and frequencies, where index i of each list
 * describes one aggregated row. getMonthlyFrequenciesMap adds each row's frequency to either an
 * automation total or a non-automation total for its month, then divides to get one ratio per
 * month. The result is a map holding a months list and a frequencies list whose entries line up by
 * position.
 */
package com.torneno.processHq.function.utils;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ExpressionRuntimeException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordevents.utils.AutomationIdentifierType;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class TransformAggregationResultsForAutomationTrendFn extends Function {
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_transformAggregationResultsForAutomationTrend");
    private static final String PARAM_MONTHS = "months";

    private static final String PARAM_AUTOMATION_VALUES = "automationValues";

    private static final String PARAM_AUTOMATION_FREQUENCY = "automationFrequency";
    private static final String MONTHS_RESULT_KEY = "months";
    private static final String FREQUENCIES_RESULT_KEY = "frequencies";

    /**
     * Declares all three keyword parameters as required and non-null.
     */
    private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
            .requiredNotNull(PARAM_MONTHS)
            .requiredNotNull(PARAM_AUTOMATION_VALUES)
            .requiredNotNull(PARAM_AUTOMATION_FREQUENCY)
            .build(this);

    /**
     * Holds the ids of every automation identifier type except NONE, matched by name. A row counts
     * as automated only if its value appears in this list.
     */
    private final List<Integer> automationIds = Arrays.stream(AutomationIdentifierType.values())
            .filter(ait -> !ait.getName().equals(AutomationIdentifierType.NONE.getName()))
            .map(AutomationIdentifierType::getId)
            .toList();

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext appianScriptContext) throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);

        try {
            // The three lists are parallel and months drives the loop below. The other two lists
            // must be at least as long, or indexing fails and the error surfaces through the
            // catch.
            String[] months = params.getListOfStringCastStorage(PARAM_MONTHS, appianScriptContext);
            Integer[] automationAttributeValues = params.getListOfIntCastStorage(PARAM_AUTOMATION_VALUES, appianScriptContext);
            Integer[] automationFrequencies = params.getListOfIntCastStorage(PARAM_AUTOMATION_FREQUENCY, appianScriptContext);
            Map<String, Double> monthlyFrequencies = getMonthlyFrequenciesMap(months, automationAttributeValues, automationFrequencies);

            // Keys and values come from the same unchanged HashMap, so they iterate in matching
            // order and frequencies[i] belongs to months[i]. That order is hash order, not
            // calendar order.
            return Type.MAP.valueOf(ImmutableDictionary.of(
                    MONTHS_RESULT_KEY, Type.LIST_OF_STRING.valueOf(monthlyFrequencies.keySet().toArray(new String[0])),
                    FREQUENCIES_RESULT_KEY, Type.LIST_OF_DOUBLE.valueOf(monthlyFrequencies.values().toArray(new Double[0]))
            ));
        } catch (Exception e) {
            // Any failure, including cast or index errors, is rethrown as an unchecked exception
            // with the cause attached.
            throw new RuntimeException("Error occurred while transforming data for automation rate aggregation", e);
        }
    }

    @NotNull
    private Map<String, Double> getMonthlyFrequenciesMap(String[] months, Integer[] automationValues, Integer[] automationFrequencies) {
        Map<String, Integer> monthlyFrequencyAutomationSumMap = new HashMap<>();
        Map<String, Integer> monthlyFrequencyNonAutomationSumMap = new HashMap<>();
        // Records every month seen, so a month whose rows all fall in one category still gets an
        // entry.
        Set<String> uniqueMonths = new HashSet<>();

        for (int i = 0; i < months.length; i++) {
            uniqueMonths.add(months[i]);
            // Values not in automationIds, including NONE's id, count toward the non-automation
            // sum.
            if(automationIds.contains(automationValues[i])) {
                int currentSum = monthlyFrequencyAutomationSumMap.getOrDefault(months[i], 0);
                monthlyFrequencyAutomationSumMap.put(months[i], currentSum + automationFrequencies[i]);
            } else {
                int currentSum = monthlyFrequencyNonAutomationSumMap.getOrDefault(months[i], 0);
                monthlyFrequencyNonAutomationSumMap.put(months[i], currentSum + automationFrequencies[i]);
            }
        }

        Map<String, Double> monthlyAutomationShares = new HashMap<>();
        for (String month : uniqueMonths) {
            Integer automationSum = monthlyFrequencyAutomationSumMap.getOrDefault(month, 0);
            // Summing into a double makes the next division floating-point. For example, 3
            // automated and 1 non-automated gives 3 / 4.0 = 0.75.
            double totalSum = automationSum + monthlyFrequencyNonAutomationSumMap.getOrDefault(month, 0);

            // account for division by 0 cases
            if (totalSum != 0) {
                monthlyAutomationShares.put(month, automationSum / totalSum);
            } else {
                // A month whose frequencies sum to zero gets 0.0 instead of NaN.
                monthlyAutomationShares.put(month, 0.0);
            }
        }
        return monthlyAutomationShares;
    }

    private Integer convertTypeToId(String automationType) {
        if (automationType != null && !automationType.isEmpty()) {
            AutomationIdentifierType automationIdentifier = AutomationIdentifierType.getAutomationIdentifierTypeByName(automationType);
            if (automationIdentifier == null) {
                throw new ExpressionRuntimeException(ErrorCode.INVALID_INPUT_TO_AUTOMATION_FUNCTION);
            } else {
                return automationIdentifier.getId();
            }
        }
        return null;
    }
}
