package com.torneno.processHq.function.customKpi;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.utils.FillInBinningGapsHelper;
import com.torneno.processmining.BetaSupportedFunction;
import com.torneno.processminingclient.generated.model.DateBinning;
import com.torneno.type.cdt.value.ProcessMiningKpiTrendDataDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * phq_fillInTrendDataGaps is an Appian function. Its purpose is to process binned data (keyed by interval) being given in an arbitrary order
 * and to start from a set of data which has possible gaps between intervals, to process it and fill in tiles for missing intervals. The goal is to build a ProcessMiningKpiTrendDataDto object which can be passed to
 * the trendlineSection.
 */

public class FillInTrendDataGapsFunction extends BetaSupportedFunction {

  private static final long serialVersionUID = 1L;
  static final String FN_NAME = "phq_fillInTrendDataGaps";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  private final transient FeatureToggleClient featureToggleClient;
  /**
   * All six parameters must be passed. Intervals, values and grouping must also be non-null; the
   * other three may be null.
   */
  private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
      .requiredNotNull(PARAM_INTERVALS)
      .requiredNotNull(PARAM_VALUES)
      .requiredNullable(PARAM_INTERVALS_OVERRIDE)
      .requiredNullable(PARAM_ADDITIONAL_INTERVALS)
      .requiredNullable(PARAM_EMPTY_INTERVALS_DEFAULT)
      .requiredNotNull(PARAM_GROUPING)
      .build(this);

  // KPI intervals: the interval key of each value
  private static final String PARAM_INTERVALS = "intervals";
  // KPI values: list of numeric values in the same order as KPI intervals
  private static final String PARAM_VALUES = "values";
  // Intervals for a banded KPI - these are always all shown in the chart, so there may be some keys which do not exist in values list
  private static final String PARAM_INTERVALS_OVERRIDE = "intervalsOverride";
  // Extra intervals combined with the KPI intervals before gaps are filled in
  private static final String PARAM_ADDITIONAL_INTERVALS = "additionalIntervals";
  // What value should be placed in values list for any intervals which do not exist
  private static final String PARAM_EMPTY_INTERVALS_DEFAULT = "emptyIntervalsDefault";
  // Type of date grouping
  private static final String PARAM_GROUPING = "grouping";

  private static final String DEFAULT_EMPTY_INTERVAL_VALUE = "0";

  public FillInTrendDataGapsFunction(final FeatureToggleClient featureToggleClient) {
    super(featureToggleClient);
    this.featureToggleClient = featureToggleClient;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext scriptContext) throws ScriptException {
    final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);

    final Locale locale = scriptContext.getServiceContext().getLocale();
    final String calendarId = scriptContext.getServiceContext().getCalendarID();

    Value intervalsValue = params.getValue(PARAM_INTERVALS);
    Value valuesValue = params.getValue(PARAM_VALUES);
    Value intervalsOverrideValue = params.getValue(PARAM_INTERVALS_OVERRIDE);
    Value additionalIntervalsValue = params.getValue(PARAM_ADDITIONAL_INTERVALS);
    Value emptyIntervalsDefaultValue = params.getValue(PARAM_EMPTY_INTERVALS_DEFAULT);
    Value groupingValue = params.getValue(PARAM_GROUPING);

    String[] intervals = Type.LIST_OF_STRING.castStorage(intervalsValue, scriptContext.getSession());
    Double[] values = Type.LIST_OF_DOUBLE.castStorage(valuesValue, scriptContext.getSession());
    String[] intervalsOverride = Type.LIST_OF_STRING.castStorage(intervalsOverrideValue, scriptContext.getSession());
    String[] additionalIntervals = Type.LIST_OF_STRING.castStorage(additionalIntervalsValue, scriptContext.getSession());

    String[] amendedIntervals = FillInBinningGapsHelper.combineIntervalArrays(intervals, additionalIntervals);
    String grouping = Type.STRING.castStorage(groupingValue, scriptContext.getSession());

    // When the feature toggle is off, only monthly grouping is accepted and any other grouping
    // throws. With the toggle on, every grouping is passed on to the helper.
    if (!featureToggleClient.isFeatureEnabled("ae.actionable-alerts.alert-notification-frequency")
        && DateBinning.TypeEnum.BY_MONTH != DateBinning.TypeEnum.fromValue(grouping)) {
      throw new IllegalArgumentException("Trying to fill bins for unsupported grouping: " + grouping);
    }

    // An override replaces the computed interval list entirely. Values whose interval is not in it
    // are dropped, and additionalIntervals has no effect.
    List<String> allIntervals = intervalsOverride == null
        ? FillInBinningGapsHelper.orderDistinctIntervalsAndFillInGaps(amendedIntervals, grouping, locale, calendarId)
        : FillInBinningGapsHelper.formatIntervalsForDisplay(intervalsOverride, grouping, locale, calendarId);

    String emptyIntervalsDefault = Type.STRING.castStorage(emptyIntervalsDefaultValue, scriptContext.getSession());
    // A null or empty default falls back to "0".
    if (Strings.isNullOrEmpty(emptyIntervalsDefault)) {
      emptyIntervalsDefault = DEFAULT_EMPTY_INTERVAL_VALUE;
    }

    List<String> intervalTotals = new ArrayList<>();
    // These are formatted from the raw intervals, not the amended ones, so index i still pairs
    // with values[i]. Values must therefore hold at least as many entries as intervals. Matching
    // is done on the display label, so raw keys that format alike are merged.
    List<String> formattedIntervals = FillInBinningGapsHelper.formatIntervalsForDisplay(intervals, grouping, locale, calendarId);

    for (String interval : allIntervals) {
      // Repeated labels are summed and null values are skipped. For example, values 2.0, null and
      // 3.0 under one label give "5.0".
      Double singleIntervalTotal = 0.0;
      boolean foundInterval = false;
      for (int i = 0; i < formattedIntervals.size(); i++) {
        if (formattedIntervals.get(i).equals(interval) && values[i] != null) {
          singleIntervalTotal += values[i];
          foundInterval = true;
        }
      }

      // Found totals use Double.toString, so 5 becomes "5.0", while the default string is used as
      // given. A label whose values are all null gets the default, not "0.0".
      intervalTotals.add(foundInterval ? singleIntervalTotal.toString() : emptyIntervalsDefault);
    }

    ProcessMiningKpiTrendDataDto trendDataDto = new ProcessMiningKpiTrendDataDto();
    // Labels and values are parallel lists of equal length, one entry per interval in allIntervals
    // order.
    trendDataDto.setSeriesLabels(allIntervals);
    trendDataDto.setValues(intervalTotals);

    return trendDataDto.toValue();
  }

}
