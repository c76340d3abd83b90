/*
 * Approximates the median of combined data from a set of per-group medians and their counts. eval
 * reads the medianWithCounts array of dictionaries, each holding median and count keys, and
 * delegates to the static getMedian. getMedian sorts the entries and then takes them from both
 * ends, always advancing the side whose running count is smaller. The last entries taken on each
 * side decide the result: a count-weighted average when the two running totals match, otherwise
 * the median of the heavier side's last entry.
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

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.stream.Collectors;

public class ApproximateMedianOfMediansFn extends Function {

    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_approximateMedianOfMedians");

    private static final String PARAM_MEDIAN_WITH_COUNTS = "medianWithCounts";
    private static final String MEDIAN_KEYWORD = "median";
    private static final String COUNT_KEYWORD = "count";

    /**
     * requiredNullable means the argument must be passed but may hold null.
     */
    private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
            .requiredNullable(PARAM_MEDIAN_WITH_COUNTS)
            .build(this);

    @Override
    public Value eval(com.torneno.core.expr.EvalPath evalPath, Value[] value, AppianScriptContext context)
            throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);

        // The raw parameter is cast to an ImmutableDictionary array; each element is expected to
        // hold "median" and "count" entries readable as numbers.
        ImmutableDictionary[] medianWithCounts = (ImmutableDictionary[]) params.get(PARAM_MEDIAN_WITH_COUNTS);
        return getMedian(medianWithCounts);
    }

    /**
     * Entries are sorted by median, then by count. The median is compared through doubleValue and
     * the count through longValue.
     */
    public static Value<Double> getMedian(final ImmutableDictionary[] medianWithCounts) {
            // The sorted entries are copied into a LinkedList so that removeFirst and removeLast
            // can consume both ends.
            LinkedList<ImmutableDictionary> sortedMedianWithCounts = new LinkedList<>(Arrays.stream(medianWithCounts)
                    .sorted(Comparator.comparing((ImmutableDictionary o) -> o.get(MEDIAN_KEYWORD).doubleValue())
                            .thenComparing((ImmutableDictionary o) -> o.get(COUNT_KEYWORD).longValue()))
                    .collect(Collectors.toList()));

            // An empty input yields a null double, and a single entry yields its own median
            // regardless of its count.
            if (sortedMedianWithCounts.isEmpty()) {
                return Type.DOUBLE.nullValue();
            } else if (sortedMedianWithCounts.size() == 1) {
                return Type.DOUBLE.valueOf(sortedMedianWithCounts.get(0).get(MEDIAN_KEYWORD).doubleValue());
            } else {
                // Example: entries (median 1, count 3), (2, 2) and (5, 4) sort unchanged; the left
                // total is 3 and the right total is 4, so the middle entry goes to the left,
                // making it 5 > 4, and the result is median 2.
                ImmutableDictionary leftMedianMap = sortedMedianWithCounts.removeFirst();
                ImmutableDictionary rightMedianMap = sortedMedianWithCounts.removeLast();

                Long cumulativeCountFromLeft = leftMedianMap.get(COUNT_KEYWORD).longValue();
                Long cumulativeCountFromRight = rightMedianMap.get(COUNT_KEYWORD).longValue();

                // Walk inward from both ends, always advancing the side with the smaller cumulative count
                while (sortedMedianWithCounts.size() != 0) {
                    // When the running totals are equal, the right side advances.
                    if (cumulativeCountFromLeft < cumulativeCountFromRight) {
                        leftMedianMap = sortedMedianWithCounts.removeFirst();
                        cumulativeCountFromLeft += leftMedianMap.get(COUNT_KEYWORD).longValue();
                    } else {
                        rightMedianMap = sortedMedianWithCounts.removeLast();
                        cumulativeCountFromRight += rightMedianMap.get(COUNT_KEYWORD).longValue();
                    }
                }

                // Only the two boundary entries are averaged, weighted by their own counts rather
                // than by the totals; for example (1, 2) and (3, 2) give (1*2 + 3*2) / 4 = 2.0.
                if (cumulativeCountFromLeft.equals(cumulativeCountFromRight)) {
                    Double weightedAverage = (leftMedianMap.get(MEDIAN_KEYWORD).doubleValue() * leftMedianMap.get(COUNT_KEYWORD).longValue() +
                            rightMedianMap.get(MEDIAN_KEYWORD).doubleValue() * rightMedianMap.get(COUNT_KEYWORD).longValue()) /
                            (leftMedianMap.get(COUNT_KEYWORD).longValue() + rightMedianMap.get(COUNT_KEYWORD).longValue());
                    return Type.DOUBLE.valueOf(weightedAverage);
                } else if (cumulativeCountFromLeft > cumulativeCountFromRight) {
                    return Type.DOUBLE.valueOf(leftMedianMap.get(MEDIAN_KEYWORD).doubleValue());
                } else {
                    return Type.DOUBLE.valueOf(rightMedianMap.get(MEDIAN_KEYWORD).doubleValue());
                }
            }
    }
}
