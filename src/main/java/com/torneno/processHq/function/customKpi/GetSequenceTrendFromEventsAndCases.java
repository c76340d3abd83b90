/*
 * Builds a trend series from two labelled series, cases and events. Each series' labels are paired
 * with its values in a map. For each event label, the case value is subtracted from the event
 * value and the result is clamped at zero. The return value is a map with the event labels as
 * seriesLabels and the computed numbers as values. A label missing from the cases series counts as
 * zero cases.
 */
package com.torneno.processHq.function.customKpi;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processmining.BetaSupportedFunction;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GetSequenceTrendFromEventsAndCases extends BetaSupportedFunction {

  private static final long serialVersionUID = 1L;

  static final String FN_NAME = "phq_getSequenceTrendFromEventsAndCases";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  /**
   * Built in a field initializer, which runs after the super constructor; it can name the
   * constants declared below because they are compile-time string constants. All four inputs must
   * be present and non-null.
   */
  private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
      .requiredNotNull(PARAM_CASES_LABELS)
      .requiredNotNull(PARAM_CASES_VALUES)
      .requiredNotNull(PARAM_EVENTS_LABELS)
      .requiredNotNull(PARAM_EVENTS_VALUES)
      .build(this);

  private static final String PARAM_CASES_LABELS = "casesLabels";
  private static final String PARAM_CASES_VALUES = "casesValues";
  private static final String PARAM_EVENTS_LABELS = "eventsLabels";
  private static final String PARAM_EVENTS_VALUES = "eventsValues";

  public GetSequenceTrendFromEventsAndCases(FeatureToggleClient featureToggleClient) {
    super(featureToggleClient);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {

    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);

    // Each input is cast to a plain array through the session; label and value arrays are paired
    // by position further down.
    String[] casesLabels = Type.LIST_OF_STRING.castStorage(
        params.getValue(PARAM_CASES_LABELS), context.getSession());

    String[] eventsLabels = Type.LIST_OF_STRING.castStorage(
        params.getValue(PARAM_EVENTS_LABELS), context.getSession());

    Double[] casesValues = Type.LIST_OF_DOUBLE.castStorage(
        params.getValue(PARAM_CASES_VALUES), context.getSession());

    Double[] eventsValues = Type.LIST_OF_DOUBLE.castStorage(
        params.getValue(PARAM_EVENTS_VALUES), context.getSession());

    Map<String, Double> casesMap = getValuesMap(casesLabels, casesValues);
    Map<String, Double> eventsMap = getValuesMap(eventsLabels, eventsValues);

    // The output follows eventsLabels order, so case labels that never appear among the events are
    // dropped.
    Double[] sequenceValues = getSequenceValues(eventsLabels, eventsMap, casesMap);

    return Type.MAP.valueOf(
        ImmutableDictionary.of(
            "seriesLabels", Type.LIST_OF_STRING.valueOf(eventsLabels),
            "values", Type.LIST_OF_DOUBLE.valueOf(sequenceValues)
        )
    );
  }

  /**
   * Example: events {A=5, B=2, C=4} and cases {A=3, B=4} give A=2.0, B=max(-2,0)=0.0, and C=4.0
   * because a missing case label defaults to zero.
   */
  private static Double[] getSequenceValues(String[] eventLabels, Map<String, Double> eventsMap, Map<String, Double> casesMap) {
    return Arrays.stream(eventLabels).map(eventLabel -> Math.max(
          eventsMap.get(eventLabel) - casesMap.getOrDefault(eventLabel, 0D), 0D
        )
    ).toArray(Double[]::new);
  }

  /**
   * Labels and values are paired by index; a later duplicate label overwrites an earlier one, and
   * a values array shorter than labels throws ArrayIndexOutOfBoundsException.
   */
  private static Map<String, Double> getValuesMap(String[] labels, Double[] values) {
    Map<String, Double> valuesMap = new HashMap<>();
    for (int i = 0; i < labels.length; i++) {
      valuesMap.put(labels[i], values[i]);
    }
    return valuesMap;
  }
}
