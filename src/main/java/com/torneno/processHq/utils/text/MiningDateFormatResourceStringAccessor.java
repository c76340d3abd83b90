/*
 * Turns duration counts into localized text by choosing keys from the process HQ bundle and
 * resolving them through the inherited getPhqResource, which uses the current service context's
 * locale. Single-unit methods go through getUnitString and two-unit methods through
 * getMultiUnitString. In abbreviated mode each formats one key with the raw numbers. In
 * non-abbreviated mode each unit gets its own plural or singular key, and for two units the
 * resulting strings are joined by the combined key. The class keeps no state beyond the provider
 * handed to its superclass.
 */
package com.torneno.processHq.utils.text;

import com.torneno.services.spring.ServiceContextProvider;

public class MiningDateFormatResourceStringAccessor extends MiningResourceStringAccessor {

  /**
   * Used only on the non-abbreviated two-unit path, where its two parameters are already-formatted
   * unit strings rather than numbers.
   */
  private static final String DURATION_COMBINED = "phq.utils.duration.combined";
  /**
   * Suffixes are appended in a fixed order, base key then ".nonAbbreviated" then ".singular", so
   * the bundle needs every such key, e.g. "phq.utils.duration.daysOnly.nonAbbreviated.singular".
   */
  private static final String NON_ABBREVIATED_KEY = ".nonAbbreviated";
  private static final String SINGULAR_KEY = ".singular";

  // seconds
  private static final String DURATION_SECONDS_ONLY = "phq.utils.duration.secondsOnly";
  /**
   * Equals the key getUnitString builds at runtime by appending the suffix; these prebuilt forms
   * are what the two-unit methods pass as per-unit keys.
   */
  private static final String DURATION_SECONDS_ONLY_NON_ABBREVIATED = "phq.utils.duration.secondsOnly" + NON_ABBREVIATED_KEY;

  // minutes
  private static final String DURATION_MINUTES_AND_SECONDS = "phq.utils.duration.minutesAndSeconds";
  private static final String DURATION_MINUTES_ONLY = "phq.utils.duration.minutesOnly";
  private static final String DURATION_MINUTES_ONLY_NON_ABBREVIATED = "phq.utils.duration.minutesOnly" + NON_ABBREVIATED_KEY;

  // hours
  private static final String DURATION_HOURS_ONLY = "phq.utils.duration.hoursOnly";
  private static final String DURATION_HOURS_ONLY_NON_ABBREVIATED = "phq.utils.duration.hoursOnly" + NON_ABBREVIATED_KEY;
  private static final String DURATION_HOURS_AND_MINUTES = "phq.utils.duration.hoursAndMinutes";

  // days
  private static final String DURATION_DAYS_ONLY = "phq.utils.duration.daysOnly";
  private static final String DURATION_DAYS_ONLY_NON_ABBREVIATED = "phq.utils.duration.daysOnly" + NON_ABBREVIATED_KEY;
  private static final String DURATION_DAYS_AND_HOURS = "phq.utils.duration.daysAndHours";

  // weeks
  private static final String DURATION_WEEKS_ONLY = "phq.utils.duration.weeksOnly";
  private static final String DURATION_WEEKS_ONLY_NON_ABBREVIATED = "phq.utils.duration.weeksOnly" + NON_ABBREVIATED_KEY;
  private static final String DURATION_WEEKS_AND_DAYS = "phq.utils.duration.weeksAndDays";

  // months
  private static final String DURATION_MONTHS_ONLY = "phq.utils.duration.monthsOnly";
  private static final String DURATION_MONTHS_ONLY_NON_ABBREVIATED = "phq.utils.duration.monthsOnly" + NON_ABBREVIATED_KEY;
  private static final String DURATION_MONTHS_AND_WEEKS = "phq.utils.duration.monthsAndWeeks";

  // years
  private static final String DURATION_YEARS_ONLY = "phq.utils.duration.yearsOnly";
  private static final String DURATION_YEARS_ONLY_NON_ABBREVIATED = "phq.utils.duration.yearsOnly" + NON_ABBREVIATED_KEY;
  private static final String DURATION_YEARS_AND_MONTHS = "phq.utils.duration.yearsAndMonths";

  public MiningDateFormatResourceStringAccessor(
      final ServiceContextProvider serviceContextProvider) {
    super(serviceContextProvider);
  }

  /**
   * Example: (5, false) formats "phq.utils.duration.secondsOnly" with 5; (1, true) resolves
   * "phq.utils.duration.secondsOnly.nonAbbreviated.singular" with 1.
   */
  public String getDurationSecondsOnly(final long seconds, final boolean isNonAbbreviated) {
    return getUnitString(seconds, isNonAbbreviated, DURATION_SECONDS_ONLY);
  }

  public String getDurationMinutesOnly(final long minutes, final boolean isNonAbbreviated) {
    return getUnitString(minutes, isNonAbbreviated, DURATION_MINUTES_ONLY);
  }

  /**
   * Argument order must match key order: minutes go to the first key and seconds to the second.
   * Example: (1, 30, true) resolves the singular minutes key with 1, the plural seconds key with
   * 30, then the combined key with both strings.
   */
  public String getDurationMinutesAndSeconds(final long minutes, final long seconds, final boolean isNonAbbreviated) {
    return getMultiUnitString(minutes, seconds, isNonAbbreviated, DURATION_MINUTES_AND_SECONDS, DURATION_MINUTES_ONLY_NON_ABBREVIATED, DURATION_SECONDS_ONLY_NON_ABBREVIATED);
  }

  public String getDurationHoursOnly(final long hours, final boolean isNonAbbreviated) {
    return getUnitString(hours, isNonAbbreviated, DURATION_HOURS_ONLY);
  }

  public String getDurationHoursAndMinutes(final long hours, final long minutes, final boolean isNonAbbreviated) {
    return getMultiUnitString(hours, minutes, isNonAbbreviated, DURATION_HOURS_AND_MINUTES, DURATION_HOURS_ONLY_NON_ABBREVIATED, DURATION_MINUTES_ONLY_NON_ABBREVIATED);
  }

  public String getDurationDaysOnly(final long days, final boolean isNonAbbreviated) {
    return getUnitString(days, isNonAbbreviated, DURATION_DAYS_ONLY);
  }

  public String getDurationDaysAndHours(final long days, final long hours, final boolean isNonAbbreviated) {
    return getMultiUnitString(days, hours, isNonAbbreviated, DURATION_DAYS_AND_HOURS, DURATION_DAYS_ONLY_NON_ABBREVIATED, DURATION_HOURS_ONLY_NON_ABBREVIATED);
  }

  public String getDurationWeeksOnly(final long weeks, final boolean isNonAbbreviated) {
    return getUnitString(weeks, isNonAbbreviated, DURATION_WEEKS_ONLY);
  }

  public String getDurationWeeksAndDays(final long weeks, final long days, final boolean isNonAbbreviated) {
    return getMultiUnitString(weeks, days, isNonAbbreviated, DURATION_WEEKS_AND_DAYS, DURATION_WEEKS_ONLY_NON_ABBREVIATED, DURATION_DAYS_ONLY_NON_ABBREVIATED);
  }

  public String getDurationMonthsOnly(final long months, final boolean isNonAbbreviated) {
    return getUnitString(months, isNonAbbreviated, DURATION_MONTHS_ONLY);
  }

  public String getDurationMonthsAndWeeks(final long months, final long weeks, final boolean isNonAbbreviated) {
    return getMultiUnitString(months, weeks, isNonAbbreviated, DURATION_MONTHS_AND_WEEKS, DURATION_MONTHS_ONLY_NON_ABBREVIATED, DURATION_WEEKS_ONLY_NON_ABBREVIATED);
  }

  public String getDurationYearsOnly(final long years, final boolean isNonAbbreviated) {
    return getUnitString(years, isNonAbbreviated, DURATION_YEARS_ONLY);
  }

  public String getDurationYearsAndMonths(final long years, final long months, final boolean isNonAbbreviated) {
    return getMultiUnitString(years, months, isNonAbbreviated, DURATION_YEARS_AND_MONTHS, DURATION_YEARS_ONLY_NON_ABBREVIATED, DURATION_MONTHS_ONLY_NON_ABBREVIATED);
  }

  /**
   * Takes one base key for both modes; the non-abbreviated key is derived from it, so the two keys
   * cannot disagree about the unit.
   */
  private String getUnitString(final long duration, final boolean isNonAbbreviated, final String baseResourceKey) {
    if (!isNonAbbreviated) {
      return getPhqResource(baseResourceKey, duration);
    } else {
      return getPluralOrSingularUnit(duration, baseResourceKey + NON_ABBREVIATED_KEY);
    }
  }

  /**
   * The caller supplies both per-unit keys already suffixed with ".nonAbbreviated"; each unit
   * independently chooses singular or plural, so (2, 1) gives a plural first unit and a singular
   * second unit.
   */
  private String getMultiUnitString(final long firstUnit, final long secondUnit, final boolean isNonAbbreviated,
      final String combinedResourceKey, final String firstResourceKey, final String secondResourceKey) {
    if (!isNonAbbreviated) {
      return getPhqResource(combinedResourceKey, firstUnit, secondUnit);
    } else {
      final String firstUnitString = getPluralOrSingularUnit(firstUnit, firstResourceKey);
      final String secondUnitString = getPluralOrSingularUnit(secondUnit, secondResourceKey);
      return getPhqResource(DURATION_COMBINED, firstUnitString, secondUnitString);
    }
  }

  /**
   * Singular is chosen only for exactly 1; 0, negative and every other count use the plural key.
   * The count is still passed as a format parameter in both cases.
   */
  private String getPluralOrSingularUnit(final long duration, final String resourceKey) {
    final String unitResourceKey = duration == 1 ? resourceKey + SINGULAR_KEY : resourceKey;
    return getPhqResource(unitResourceKey, duration);
  }
}
