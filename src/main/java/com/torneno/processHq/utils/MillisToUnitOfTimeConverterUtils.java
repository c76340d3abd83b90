/*
 * Converts a millisecond count into a chosen unit of time, rounded to a given number of decimal
 * places. The public conversion asks a private lookup for the length of one unit in milliseconds,
 * then divides with BigDecimal and returns a double. The lookup matches the unit name exactly and
 * case-sensitively against the string constants. An unknown or null unit name raises a
 * ScriptException whose message includes the name.
 */
package com.torneno.processHq.utils;

import com.torneno.core.expr.exceptions.ScriptException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

public class MillisToUnitOfTimeConverterUtils {
  private static final long MILLISECONDS_PER_SECOND = 1000;
  private static final long MILLISECONDS_PER_MINUTE = MILLISECONDS_PER_SECOND * 60;
  private static final long MILLISECONDS_PER_HOUR = MILLISECONDS_PER_MINUTE * 60;
  private static final long MILLISECONDS_PER_DAY = MILLISECONDS_PER_HOUR * 24;
  private static final long MILLISECONDS_PER_WEEK = MILLISECONDS_PER_DAY * 7;
  private static final long MILLISECONDS_PER_MONTH = 2629743830L; // roughly a month on a 365 day calendar
  private static final long MILLISECONDS_PER_YEAR = 31556926000L; // roughly a year on a 365 day calendar

  /**
   * Accepted unit names; callers must pass one of these exactly, since the lookup does no trimming
   * or case folding.
   */
  public static final String SECONDS = "SECONDS";
  public static final String MINUTES = "MINUTES";
  public static final String HOURS = "HOURS";
  public static final String DAYS = "DAYS";
  public static final String WEEKS = "WEEKS";
  public static final String MONTHS = "MONTHS";
  public static final String YEARS = "YEARS";

  /**
   * Rounds half up at the requested scale before converting to double, so 100000 ms in MINUTES
   * with one decimal place is 1.666… rounded to 1.7. A null milliseconds fails on unboxing with a
   * NullPointerException.
   */
  public double convertToUnitOfTime(String timeUnit, Long milliseconds, int decimalPlaces) throws ScriptException {
    BigDecimal millis = getMillisForTimeUnit(timeUnit);
    BigDecimal metric = BigDecimal.valueOf(milliseconds);
    BigDecimal metricInTimeUnit = metric.divide(millis, decimalPlaces, RoundingMode.HALF_UP);
    return metricInTimeUnit.doubleValue();
  }

  private BigDecimal getMillisForTimeUnit(String timeUnit) throws ScriptException {
    if (Objects.equals(timeUnit, SECONDS)) {
      return BigDecimal.valueOf(MILLISECONDS_PER_SECOND);
    } else if (Objects.equals(timeUnit, MINUTES)) {
      return BigDecimal.valueOf(MILLISECONDS_PER_MINUTE);
    } else if (Objects.equals(timeUnit, HOURS)) {
      return BigDecimal.valueOf(MILLISECONDS_PER_HOUR);
    } else if (Objects.equals(timeUnit, DAYS)) {
      return BigDecimal.valueOf(MILLISECONDS_PER_DAY);
    } else if (Objects.equals(timeUnit, WEEKS)) {
      return BigDecimal.valueOf(MILLISECONDS_PER_WEEK);
    } else if (Objects.equals(timeUnit, MONTHS)) {
      return BigDecimal.valueOf(MILLISECONDS_PER_MONTH);
    } else if (Objects.equals(timeUnit, YEARS)) {
      return BigDecimal.valueOf(MILLISECONDS_PER_YEAR);
    } else {
      String message = String.format("The provided time unit, %s, is not valid.", timeUnit);
      throw new ScriptException(message);
    }
  }
}
