/*
 * Renders a millisecond duration as localized text through resource-string lookups. The text is
 * either in a caller-named unit or unit pair, or in a pair chosen from the duration's size. The
 * sign is handled separately: the absolute value is formatted and "-" is prefixed. Automatic
 * choice steps through seconds, minutes, hours, days, weeks, months and years using fixed
 * thresholds. Months and years have fixed lengths here. getAutoDetectedCustomKpiUnit applies the
 * same thresholds to name the matching pair unit.
 */
package com.torneno.processHq.utils;

import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiUnitOption;
import com.torneno.processHq.utils.text.MiningDateFormatResourceStringAccessor;

import java.time.Duration;

public class MillisToTextConverterUtils {
  private static final int DAYS_IN_WEEK = 7;
  private static final int HOURS_IN_DAY = 24;
  private static final int SECONDS_IN_MINUTE = 60;
  private static final int SECONDS_IN_HOUR = SECONDS_IN_MINUTE * 60;
  private static final int SECONDS_IN_DAY = SECONDS_IN_HOUR * HOURS_IN_DAY;
  private static final int SECONDS_IN_WEEK = SECONDS_IN_DAY * DAYS_IN_WEEK;
  /**
   * 2,629,743,830 ms is about 30.44 days, and the year constant below is about 365.24 days;
   * neither follows calendar month or year lengths.
   */
  private static final long MILLISECONDS_IN_MONTH = 2_629_743_830L;
  private static final long MILLISECONDS_IN_YEAR = 31_556_926_000L;
  private final MiningDateFormatResourceStringAccessor dateFormatResourceStringAccessor;

  public MillisToTextConverterUtils(MiningDateFormatResourceStringAccessor dateFormatResourceStringAccessor) {
    this.dateFormatResourceStringAccessor = dateFormatResourceStringAccessor;
  }

  /**
   * Uses abbreviated labels.
   */
  public String formatDurationDisplay(long milliseconds, String timeUnits) {
    return formatDurationDisplay(milliseconds, timeUnits, false);
  }

  /**
   * Example: -90,000 ms with no units becomes 90 s, is formatted as one minute and thirty seconds,
   * and gets a leading "-". A null or empty timeUnits selects the automatic choice. An
   * unrecognized unit formats as "", so a negative input yields just "-".
   */
  public String formatDurationDisplay(long milliseconds, String timeUnits, boolean isNonAbbreviated) {
    boolean isTimeUnitsSpecified = timeUnits != null && !timeUnits.isEmpty();
    Duration duration = Duration.ofMillis(milliseconds).abs();

    boolean isNegative = milliseconds < 0;
    String durationDisplay = isTimeUnitsSpecified
        ? formatByTimeUnit(timeUnits, duration, isNonAbbreviated)
        : formatByDuration(duration, isNonAbbreviated);
    return (isNegative ? "-" : "") + durationDisplay;
  }

  /**
   * The sign is ignored. Example: 90 minutes is not under 60 minutes but is under 24 hours, so it
   * maps to HOURS_AND_MINUTES.
   */
  public ProcessMiningCustomKpiUnitOption getAutoDetectedCustomKpiUnit(long milliseconds) {
    Duration duration = Duration.ofMillis(milliseconds).abs();
    if (duration.toMinutes() < 60) {
      return ProcessMiningCustomKpiUnitOption.MINUTES_AND_SECONDS;
    }
    if (duration.toHours() < HOURS_IN_DAY) {
      return ProcessMiningCustomKpiUnitOption.HOURS_AND_MINUTES;
    }
    if (duration.toDays() < DAYS_IN_WEEK) {
      return ProcessMiningCustomKpiUnitOption.DAYS_AND_HOURS;
    }

    if (duration.toMillis() < MILLISECONDS_IN_MONTH) {
      return ProcessMiningCustomKpiUnitOption.WEEKS_AND_DAYS;
    }

    if (duration.toMillis() < MILLISECONDS_IN_YEAR) {
      return ProcessMiningCustomKpiUnitOption.MONTHS_AND_WEEKS;
    }
    return ProcessMiningCustomKpiUnitOption.YEARS_AND_MONTHS;
  }

  /**
   * The pair cases truncate each part; the single-unit cases round half up and always use
   * non-abbreviated labels.
   */
  private String formatByTimeUnit(String timeUnits, Duration duration, boolean isNonAbbreviated) {
    switch (timeUnits) {
      case "MINUTES_AND_SECONDS":
        return asMinutesAndSeconds(duration, isNonAbbreviated);
      case "HOURS_AND_MINUTES":
        return asHoursAndMinutes(duration, isNonAbbreviated);
      case "DAYS_AND_HOURS":
        return asDaysAndHours(duration, isNonAbbreviated);
      case "WEEKS_AND_DAYS":
        return asWeeksAndDays(duration, isNonAbbreviated);
      case "MONTHS_AND_WEEKS":
        return asMonthsAndWeeks(duration, isNonAbbreviated);
      case "YEARS_AND_MONTHS":
        return asYearsAndMonths(duration, isNonAbbreviated);
      case "WEEKS":
        return asWeeks(duration);
      case "DAYS":
        return asDays(duration);
      case "HOURS":
        return asHours(duration);
      case "MINUTES":
        return asMinutes(duration);
      default:
        return "";
    }
  }

  /**
   * Each branch shows only the larger unit when the smaller part is zero and otherwise delegates
   * to the pair formatter. Example: 7,200,000 ms is 2 hours only, while 5,400,000 ms is 1 hour 30
   * minutes. Below a minute, milliseconds are dropped, so 999 ms shows as 0 seconds.
   */
  private String formatByDuration(Duration duration, boolean isNonAbbreviated) {
    long milliseconds = duration.toMillis();
    if (duration.toMinutes() < 1) {
      return dateFormatResourceStringAccessor.getDurationSecondsOnly(duration.getSeconds(), isNonAbbreviated);
    }
    if (duration.toMinutes() < 60) {
      long minutes = duration.toMinutes();
      long seconds = duration.minusMinutes(minutes).getSeconds();
      if (seconds == 0) {
        // only display minutes label
        return dateFormatResourceStringAccessor.getDurationMinutesOnly(minutes, isNonAbbreviated);
      }
      return asMinutesAndSeconds(duration, isNonAbbreviated);
    }
    if (duration.toHours() < HOURS_IN_DAY) {
      long hours = duration.toHours();
      long minutes = duration.minusHours(hours).toMinutes();
      if (minutes == 0) {
        return dateFormatResourceStringAccessor.getDurationHoursOnly(hours, isNonAbbreviated);
      }
      return asHoursAndMinutes(duration, isNonAbbreviated);
    }
    if (duration.toDays() < DAYS_IN_WEEK) {
      long days = duration.toDays();
      long hours = duration.minusDays(days).toHours();
      if (hours == 0) {
        return dateFormatResourceStringAccessor.getDurationDaysOnly(days, isNonAbbreviated);
      }
      return asDaysAndHours(duration, isNonAbbreviated);
    }

    // Example: 10 days is 864,000 s, giving 1 week with 259,200 s, or 3 days, left over.
    if (milliseconds < MILLISECONDS_IN_MONTH) {
      long weeks = toWeeks(duration.getSeconds());
      long days = duration.minusSeconds(toSecondsFromWeeks(weeks)).toDays();
      if (days == 0) {
        return dateFormatResourceStringAccessor.getDurationWeeksOnly(weeks, isNonAbbreviated);
      }
      return asWeeksAndDays(duration, isNonAbbreviated);
    }

    // Example: exactly three month constants leaves a zero remainder, so only "3 months" is shown.
    if (milliseconds < MILLISECONDS_IN_YEAR) {
      long months = toMonths(milliseconds);
      long weeks = toWeeks(duration.minusMillis(toMillisFromMonths(months)).toSeconds());
      if (weeks == 0) {
        return dateFormatResourceStringAccessor.getDurationMonthsOnly(months, isNonAbbreviated);
      }
      return asMonthsAndWeeks(duration, isNonAbbreviated);
    }

    // Years and the months left over are both counted in fixed constants.
    long years = toYears(milliseconds);
    long months = toMonths(milliseconds - toMillisFromYears(years));
    if (months == 0) {
      return dateFormatResourceStringAccessor.getDurationYearsOnly(years, isNonAbbreviated);
    }
    return asYearsAndMonths(duration, isNonAbbreviated);
  }

  private String asMinutesAndSeconds(Duration duration, boolean isNonAbbreviated) {
    long minutes = duration.toMinutes();
    long seconds = duration.minusMinutes(minutes).getSeconds();

    return dateFormatResourceStringAccessor.getDurationMinutesAndSeconds(minutes, seconds, isNonAbbreviated);
  }

  private String asHoursAndMinutes(Duration duration, boolean isNonAbbreviated) {
    long hours = duration.toHours();
    long minutes = duration.minusHours(hours).toMinutes();

    return dateFormatResourceStringAccessor.getDurationHoursAndMinutes(hours, minutes, isNonAbbreviated);
  }

  private String asDaysAndHours(Duration duration, boolean isNonAbbreviated) {
    long days = duration.toDays();
    long hours = duration.minusDays(days).toHours();

    return dateFormatResourceStringAccessor.getDurationDaysAndHours(days, hours, isNonAbbreviated);
  }

  private String asWeeksAndDays(Duration duration, boolean isNonAbbreviated) {
    long weeks = toWeeks(duration.getSeconds());
    long days = duration.minusSeconds(toSecondsFromWeeks(weeks)).toDays();

    return dateFormatResourceStringAccessor.getDurationWeeksAndDays(weeks, days, isNonAbbreviated);
  }

  /**
   * The remainder after whole months is under about 30.44 days, so weeks ranges from 0 to 4.
   */
  private String asMonthsAndWeeks(Duration duration, boolean isNonAbbreviated) {
    long months = toMonths(duration.toMillis());
    long weeks = toWeeks(duration.minusMillis(toMillisFromMonths(months)).toSeconds());

    return dateFormatResourceStringAccessor.getDurationMonthsAndWeeks(months, weeks, isNonAbbreviated);
  }

  /**
   * Twelve month constants total 40 ms less than the year constant. Months is therefore at most
   * 11, except in the last 40 ms before a whole year, where it can reach 12.
   */
  private String asYearsAndMonths(Duration duration, boolean isNonAbbreviated) {
    long years = toYears(duration.toMillis());
    long months = toMonths(duration.toMillis() - toMillisFromYears(years));

    return dateFormatResourceStringAccessor.getDurationYearsAndMonths(years, months, isNonAbbreviated);
  }

  /**
   * Example: 10.5 days is 907,200 s. Whole days divided by 7 gives 1, and the leftover 302,400 s
   * is half a week, so the result rounds up to 2 weeks.
   */
  private String asWeeks(Duration duration) {
    long weeks = performManualRounding(duration.toDays() / DAYS_IN_WEEK, duration, SECONDS_IN_WEEK);
    return dateFormatResourceStringAccessor.getDurationWeeksOnly(weeks, true);
  }

  private String asDays(Duration duration) {
    long days = performManualRounding(duration.toDays(), duration, SECONDS_IN_DAY);
    return dateFormatResourceStringAccessor.getDurationDaysOnly(days, true);
  }

  private String asHours(Duration duration) {
    long hours = performManualRounding(duration.toHours(), duration, SECONDS_IN_HOUR);
    return dateFormatResourceStringAccessor.getDurationHoursOnly(hours, true);
  }

  private String asMinutes(Duration duration) {
    long minutes = performManualRounding(duration.toMinutes(), duration, SECONDS_IN_MINUTE);
    return dateFormatResourceStringAccessor.getDurationMinutesOnly(minutes, true);
  }

  /**
   * Rounds half up on the seconds left over beyond whole units, ignoring sub-second parts; e.g. 90
   * s in minutes is 1, and 90 % 60 = 30 ≥ 30 gives 2.
   */
  private long performManualRounding(long durationInUnit, Duration duration, int modulusUnit) {
    if (duration.getSeconds() % modulusUnit >= modulusUnit / 2) {
      return durationInUnit + 1;
    }
    return durationInUnit;
  }

  /**
   * These conversions use integer division, so they truncate. Their inputs come from absolute
   * durations and are never negative.
   */
  private long toWeeks(long seconds) {
    return seconds / SECONDS_IN_WEEK;
  }

  private long toSecondsFromWeeks(long weeks) {
    return weeks * SECONDS_IN_WEEK;
  }

  private long toMonths(long milliseconds) {
    return milliseconds / MILLISECONDS_IN_MONTH;
  }

  private long toMillisFromMonths(long months) {
    return months * MILLISECONDS_IN_MONTH;
  }

  private long toYears(long milliseconds) {
    return milliseconds / MILLISECONDS_IN_YEAR;
  }

  private long toMillisFromYears(long years) {
    return years * MILLISECONDS_IN_YEAR;
  }
}
