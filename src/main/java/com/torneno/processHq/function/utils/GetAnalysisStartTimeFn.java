/*
 * Computes the start timestamp of a process analysis window from an analysis time period name and
 * the earliest real start date. eval reads both keyword arguments and maps the period string to
 * its enum. It turns the numeric start date into a calendar date in the caller's time zone. It
 * then passes that date, with today's date in the same zone, to
 * RelativeTimeHelper.calculateStartTime and returns the timestamp it produces.
 */
package com.torneno.processHq.function.utils;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupAnalysisTimePeriod;
import com.torneno.core.type.Cast;
import com.torneno.processHq.utils.RelativeTimeHelper;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * Given the `analysisTimePeriod` and the `earliestRealStartDate`, this function calculates the analysis start time
 */
public class GetAnalysisStartTimeFn extends Function {
  private static final long serialVersionUID = 1L;
  public static final Id FN_ID = new Id(Domain.SYS, "phq_util_getAnalysisStartTime");
  private static final String PARAM_ANALYSIS_TIME_PERIOD = "analysisTimePeriod";
  private static final String PARAM_EARLIEST_START_DATE = "earliestRealStartDate";
  /**
   * Both keywords are declared required and not null, so eval dereferences their values without
   * checks.
   */
  private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
      .requiredNotNull(PARAM_ANALYSIS_TIME_PERIOD)
      .requiredNotNull(PARAM_EARLIEST_START_DATE)
      .build(this);

  @Override
  public Value eval( EvalPath evalPath, Value[] value, AppianScriptContext context ) throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
    String stringAnalysisTimePeriod = params.getValue(PARAM_ANALYSIS_TIME_PERIOD).toString();
    double earliestStartDateNumeric = params.getValue(PARAM_EARLIEST_START_DATE).doubleValue();
    ProcessMiningFilterGroupAnalysisTimePeriod analysisTimePeriod = ProcessMiningFilterGroupAnalysisTimePeriod.fromValue(stringAnalysisTimePeriod);
    // Today and the earliest date are both taken in the context time zone, so a start instant near
    // midnight falls on the caller's local day rather than another zone's.
    ZoneId zoneId = context.getTimeZone().toZoneId();
    LocalDate today = LocalDate.now(zoneId);
    // The time of day is dropped here; only the local date reaches the helper.
    LocalDate earliestStartDate = LocalDate.ofInstant(Cast.toTimestamp(earliestStartDateNumeric).toInstant(), zoneId);

    Timestamp time = RelativeTimeHelper.calculateStartTime(analysisTimePeriod, today, earliestStartDate, zoneId);
    return Value.valueOf(time);
  }
}
