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
import com.torneno.processHq.utils.MillisecondToDaysConverterUtils;

import java.time.Duration;

/**
 * Returns the name of the biggest time unit that fits a duration given in milliseconds.
 * {@code Duration} in Java contains a {@code toX()} method where X = Days, Hours, Minutes, Seconds, etc., then we can see which one has minimum value greater than or equal to 1.
 * Months are not supported, then since we don't know how many days a month has, we compare against fixed lengths of a month and a year in milliseconds.
 */
public class GetBigTimeUnitForDurationFn extends Function {
  private static final long serialVersionUID = 1L;
  public static final Id FN_ID = new Id(Domain.SYS, "phq_util_getBigTimeUnitForDuration");
  private static final String PARAM_MILLISECONDS = "milliseconds";
  private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
      .requiredNotNull(PARAM_MILLISECONDS)
      .build(this);

  /**
   * About 30.44 days (2629743830 / 86400000). This is an average month length, since calendar
   * months differ in length.
   */
  private static final long MILLISECONDS_PER_MONTH = 2629743830L;
  /**
   * About 365.24 days. Twelve of the month constant above is 31556925960, which is 40 ms short of
   * this.
   */
  private static final long MILLISECONDS_PER_YEAR = 31556926000L;

  @Override
  public Value eval( EvalPath evalPath, Value[] value, AppianScriptContext context ) throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
    Long milliseconds = MillisecondToDaysConverterUtils.parseMillisFromValue(params.getValue(PARAM_MILLISECONDS));

    Duration duration = Duration.ofMillis(milliseconds).abs(); // We should get the absolute value to handle potential negative input

    String bigUnit = getBigTimeUnit(duration);

    return Type.STRING.valueOf(bigUnit);
  }

  /**
   * Thresholds are checked from smallest to largest, and each bound is exclusive. 59999 ms gives
   * SECONDS and 60000 ms gives MINUTES. Exactly 7 days gives WEEKS, and 40 days gives MONTHS.
   */
  private String getBigTimeUnit(Duration duration) {
    long milliseconds = duration.toMillis();

    if (duration.toMinutes() < 1) {
      return "SECONDS";
    }
    else if(duration.toMinutes() < 60) {
      return "MINUTES";
    }
    else if(duration.toHours() < 24) {
      return "HOURS";
    }
    else if(duration.toDays() < 7) {
      return "DAYS";
    }
    else if (milliseconds < MILLISECONDS_PER_MONTH) {
      return "WEEKS";
    }
    else if (milliseconds < MILLISECONDS_PER_YEAR) {
      return "MONTHS";
    }
    else {
      return "YEARS";
    }
  }

}
