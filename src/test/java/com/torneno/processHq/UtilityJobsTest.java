/*
 * Drives each utility, filter-card and exec-dashboard job as a one-line command through
 * HostSupport.run and compares the returned text, mostly JSON, with exact strings. check needs an
 * exact match. fails needs output that starts with ERROR and contains a message fragment.
 * checkToday accepts either of two date-based answers. Most job tests are paired with a rules test
 * for edge cases, errors and unit thresholds. formattingFollowsCallersLocale changes a locale held
 * by a shared ServiceContextProvider and restores the US locale in finally, so later commands
 * format as US again.
 */
package com.torneno.processHq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.services.spring.ServiceContextProvider;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Locale;
import java.util.function.UnaryOperator;
import org.junit.jupiter.api.Test;

/** The utility jobs: durations, formatting and theme, URL ids, filter cards and the exec dashboard. */
class UtilityJobsTest {
  /**
   * Type references passed as the second argument to the URL id calls. INSIGHT and VIEW differ
   * only in the type name, which urlIdEncodingRules uses to show that an encoded id is tied to its
   * type.
   */
  private static final String INSIGHT = "'type!{urn:torneno:types:cdt}ProcessMiningInsightDto'";
  private static final String VIEW = "'type!{urn:torneno:types:cdt}ProcessMiningScopeDto'";

  private static void check(String expected, String line) {
    // The command line doubles as the failure message, so a mismatch shows which call went wrong.
    assertEquals(expected, HostSupport.run(line), line);
  }

  private static void fails(String messagePart, String line) {
    String out = HostSupport.run(line);
    // Both conditions must hold: an ERROR whose text lacks the fragment fails the test just as a
    // normal result does.
    assertTrue(out.startsWith("ERROR") && out.contains(messagePart), line + " gave " + out);
  }

  /** A start time that depends on today's date (UTC), read before and after the call so that midnight may pass. */
  private static void checkToday(UnaryOperator<LocalDate> day, String line) {
    // The date is read on both sides of the call, so a run that crosses UTC midnight still passes.
    // When no midnight passes, before equals after and only one answer is accepted.
    String before = "\"" + day.apply(LocalDate.now(ZoneOffset.UTC)) + "T00:00:00Z\"";
    String out = HostSupport.run(line);
    String after = "\"" + day.apply(LocalDate.now(ZoneOffset.UTC)) + "T00:00:00Z\"";
    assertTrue(out.equals(before) || out.equals(after), line + " gave " + out);
  }

  /**
   * Name and timestamp are spliced in without escaping, so they must not contain quotes or
   * backslashes.
   */
  private static String activity(String name, String ts) {
    return "{\"@type\":\"ProcessMiningActivityFilterDto\",\"type\":\"activityFilter\",\"activity\":\"" + name
        + "\",\"createdTs\":\"" + ts + "\"}";
  }

  @Test
  void durationConversionJob() {
    // 90061000 ms is 1 day 1 h 1 min 1 s; only the two largest units are kept, which gives "1d
    // 1h".
    check("\"1d 1h\"", "phq_util_convertMillisToTextFormat [90061000]");
    // 90000 ms is 1.5 minutes, and the third argument allows one decimal.
    check("1.5", "phq_util_convertMillisToUnitOfTime [90000, \"MINUTES\", 1]");
    // 90061000000 ms is about 1,501,017 minutes, condensed to "1.5M".
    check("\"1.5M\"", "phq_util_convertMillisToCondensedTextInUnitOfTime [90061000000, \"MINUTES\"]");
    // Unit names are accepted in mixed case: 2 hours is 2 × 3,600,000 ms.
    check("7200000.0", "phq_util_convertUnitOfTimeToMillis [2, \"Hours\"]");
    check("\"DAYS\"", "phq_util_getBigTimeUnitForDuration [90061000]");
    // 3 days is 3 × 86,400,000 = 259,200,000 ms, printed as 2.592E8.
    check("2.592E8", "phq_util_convertSlaDurationToMillisFn [3, \"DAYS\"]");
    check("{\"success\":true,\"value\":{\"averageDuration\":10.0,\"timeUnit\":\"MINUTES\"}}",
        "phq_util_convertMillisecondsToAverageTimeUnit [600000]");
    check("\"DAYS_AND_HOURS\"", "phq_util_autoDetectDurationUnit [90061000]");
    // 90061000 / 86400000 ≈ 1.0424, rounded to the two decimals requested.
    check("1.04", "phq_util_convertMillisToDays [90061000, 2]");
    // GREATER_THAN moves the bound one millisecond past 2 h (7,200,000 + 1), and the open upper
    // end is Long.MAX_VALUE printed as a double.
    check("{\"lowerBoundMillisInclusive\":7200001.0,\"upperBoundMillisInclusive\":9.223372036854776E18}",
        "phq_util_convertDurationValueToBoundariesInMillis [2, \"HOURS\", \"GREATER_THAN\"]");
    // LAST_7_DAYS resolves to UTC midnight seven days before today.
    checkToday(today -> today.minusDays(7), "phq_util_getAnalysisStartTime [\"LAST_7_DAYS\", 0]");
  }

  @Test
  void durationTextRules() {
    // singular and plural long forms, the second unit dropped when zero, sign kept
    check("\"1 hour 30 minutes\"", "phq_util_convertMillisToTextFormat [5400000, null, true]");
    // Exactly 2 hours, so the zero minutes part is dropped.
    check("\"2h\"", "phq_util_convertMillisToTextFormat [7200000]");
    check("\"-45s\"", "phq_util_convertMillisToTextFormat [-45000]");
    // 63113852000 ms is exactly twice 31,556,926,000 ms, the year length also used at 76.
    check("\"2 years\"", "phq_util_convertMillisToTextFormat [63113852000, null, true]");
    // a requested unit pair, and single units rounded half up on the leftover
    check("\"0h 1m\"", "phq_util_convertMillisToTextFormat [60000, \"HOURS_AND_MINUTES\"]");
    // 950400000 ms is 11 days, about 1.57 weeks, which rounds up to 2. The next case is 10 days,
    // about 1.43 weeks, which rounds down to 1.
    check("\"2 weeks\"", "phq_util_convertMillisToTextFormat [950400000, \"WEEKS\"]");
    check("\"1 week\"", "phq_util_convertMillisToTextFormat [864000000, \"WEEKS\"]");
    // An unknown unit pair gives an empty string rather than an error.
    check("\"\"", "phq_util_convertMillisToTextFormat [5400000, \"BOGUS\"]");
    // unit thresholds: each bound exclusive
    check("\"SECONDS\"", "phq_util_getBigTimeUnitForDuration [59999]");
    check("\"MINUTES\"", "phq_util_getBigTimeUnitForDuration [-60000]");
    check("\"WEEKS\"", "phq_util_getBigTimeUnitForDuration [604800000]");
    // A duration under a minute is still paired as minutes and seconds.
    check("\"MINUTES_AND_SECONDS\"", "phq_util_autoDetectDurationUnit [30000]");
    check("\"YEARS_AND_MONTHS\"", "phq_util_autoDetectDurationUnit [31556926000]");
    check("null", "phq_util_autoDetectDurationUnit [null]");
    // -5400000 ms is -1.5 hours and comes back as -1.0 HOURS. The next case, 40000000000 ms, is
    // about 1.27 years and comes back as 1.0 YEARS.
    check("{\"success\":true,\"value\":{\"averageDuration\":-1.0,\"timeUnit\":\"HOURS\"}}",
        "phq_util_convertMillisecondsToAverageTimeUnit [-5400000]");
    check("{\"success\":true,\"value\":{\"averageDuration\":1.0,\"timeUnit\":\"YEARS\"}}",
        "phq_util_convertMillisecondsToAverageTimeUnit [40000000000]");
    // 90061000 ms is about 1.04 days; below a thousand, no suffix is added and no decimals are
    // shown.
    check("\"1\"", "phq_util_convertMillisToCondensedTextInUnitOfTime [90061000, \"DAYS\"]");
  }

  @Test
  void durationBoundsAndStartTimes() {
    // LESS_THAN gives 2 h minus one millisecond as the upper bound, while LESS_THAN_OR_EQUAL_TO
    // keeps 60000 itself.
    check("{\"lowerBoundMillisInclusive\":0.0,\"upperBoundMillisInclusive\":7199999.0}",
        "phq_util_convertDurationValueToBoundariesInMillis [2, \"HOURS\", \"LESS_THAN\"]");
    check("{\"lowerBoundMillisInclusive\":0.0,\"upperBoundMillisInclusive\":60000.0}",
        "phq_util_convertDurationValueToBoundariesInMillis [1, \"MINUTES\", \"LESS_THAN_OR_EQUAL_TO\"]");
    // GREATER_THAN_OR_EQUAL_TO keeps the lower bound at one full week, 604,800,000 ms.
    check("{\"lowerBoundMillisInclusive\":6.048E8,\"upperBoundMillisInclusive\":9.223372036854776E18}",
        "phq_util_convertDurationValueToBoundariesInMillis [1, \"WEEKS\", \"GREATER_THAN_OR_EQUAL_TO\"]");
    checkToday(today -> today.withDayOfYear(1), "phq_util_getAnalysisStartTime [\"YEAR_TO_DATE\", 0]");
    // 1000000000000 ms after the epoch is 2001-09-09T01:46:40Z, truncated to that day's midnight.
    check("\"2001-09-09T00:00:00Z\"", "phq_util_getAnalysisStartTime [\"ALL_TIME\", 1000000000000]");
  }

  @Test
  void durationErrors() {
    // Unknown unit and operator names, and a null decimal count, each produce an ERROR naming the
    // bad input.
    fails("FOO, is not valid", "phq_util_convertMillisToUnitOfTime [90000, \"FOO\"]");
    fails("parsecs is not an existing unit", "phq_util_convertUnitOfTimeToMillis [2, \"parsecs\"]");
    fails("Unknown PotentialSavingsTimeUnit value 'SECONDS'", "phq_util_convertMillisToCondensedTextInUnitOfTime [5400000, \"SECONDS\"]");
    fails("Not supported duration unit name: 'nope'", "phq_util_convertSlaDurationToMillisFn [3, \"nope\"]");
    fails("XX", "phq_util_convertDurationValueToBoundariesInMillis [2, \"HOURS\", \"XX\"]");
    fails("XX", "phq_util_getAnalysisStartTime [\"XX\", 0]");
    fails("Parameter must not be null", "phq_util_convertMillisToDays [1000, null]");
    // units shorter than a millisecond count their fractions
    check("1.5", "phq_util_convertUnitOfTimeToMillis [1500000, \"Nanos\"]");
  }

  @Test
  void formattingJob() {
    // Two decimals with grouping: 1234.567 becomes 1,234.57.
    check("\"1,234.57\"", "phq_util_formatNumber [1234.567]");
    // At 1,234,567.8 the amount is condensed with a suffix instead of being printed in full.
    check("\"$1M\"", "phq_util_formatCondensedCurrency [1234567.8, \"USD\"]");
    // Under the US locale, dates already in the given pattern come back unchanged.
    check("[\"Jan 05 2024\",\"Mar 01 2023\"]", "phq_util_internationalizeDatesFn [[\"Jan 05 2024\", \"Mar 01 2023\"], \"MMM dd yyyy\"]");
    // *** marks the style and !!! marks the color; text wrapped in both gets both, and plain spans
    // in between get empty style and color.
    check("[{\"text\":\"a \",\"style\":\"\",\"color\":\"\"},{\"text\":\"b\",\"style\":\"STRONG\",\"color\":\"\"},"
        + "{\"text\":\" \",\"style\":\"\",\"color\":\"\"},{\"text\":\"d\",\"style\":\"\",\"color\":\"RED\"},"
        + "{\"text\":\"e\",\"style\":\"STRONG\",\"color\":\"RED\"}]",
        "phq_util_parseTextWithMarkup [\"a ***b*** !!!d!!!***!!!e!!!***\", \"STRONG\", \"RED\"]");
    // Takes no arguments.
    check("true", "phq_util_shouldUsePhqDarkThemeForCurrentUser []");
  }

  @Test
  void formattingRules() {
    // words around a colored part inside the style markers keep the style
    check("[{\"text\":\"big \",\"style\":\"STRONG\",\"color\":\"\"},{\"text\":\"red\",\"style\":\"STRONG\",\"color\":\"RED\"},"
        + "{\"text\":\" deal\",\"style\":\"STRONG\",\"color\":\"\"}]",
        "phq_util_parseTextWithMarkup [\"***big !!!red!!! deal***\", \"STRONG\", \"RED\"]");
    // A numeric string is parsed and formatted, a non-numeric string is returned as is, and an
    // empty string gives "0"; a boolean is rejected.
    check("\"98,765.4\"", "phq_util_formatNumber [\"98765.4\"]");
    check("\"abc\"", "phq_util_formatNumber [\"abc\"]");
    check("\"0\"", "phq_util_formatNumber [\"\"]");
    fails("Cannot format unsupported type", "phq_util_formatNumber [true]");
    // below 100,000: accounting style, floored; negatives in brackets
    check("\"(€1,235)\"", "phq_util_formatCondensedCurrency [-1234.5, \"EUR\"]");
    check("\"¥99,999\"", "phq_util_formatCondensedCurrency [99999.9, \"JPY\"]");
    // A code longer than three letters is rejected.
    fails("3-letter", "phq_util_formatCondensedCurrency [5, \"XYZQ\"]");
    fails("Could not parse date garbage", "phq_util_internationalizeDatesFn [[\"garbage\"], \"MMM dd yyyy\"]");
    // Double asterisks are not markup, and with only the text argument no style or color is
    // applied.
    check("[{\"text\":\"plain **x**\",\"style\":\"\",\"color\":\"\"}]", "phq_util_parseTextWithMarkup [\"plain **x**\"]");
  }

  @Test
  void formattingFollowsCallersLocale() {
    // The provider's locale applies to every later command, which is why the finally block puts
    // back the US locale.
    ServiceContextProvider provider = HostSupport.host().getContext().getBean(ServiceContextProvider.class);
    provider.setLocale(Locale.GERMANY);
    try {
      check("\"1 day 1 hour\"", "phq_util_convertMillisToTextFormat [90061000, null, true]");
      // 38940000000000 ms is about 1,233.96 years. German grouping puts a dot in 1.233, while the
      // short unit letters stay the same.
      check("\"1.233y 11mo\"", "phq_util_convertMillisToTextFormat [38940000000000]");
      check("\"1.234,57\"", "phq_util_formatNumber [1234.567]");
      // In German the negative amount takes a minus sign, dot grouping and a non-breaking space
      // before the € symbol instead of brackets.
      check("\"-1.235\u00a0€\"", "phq_util_formatCondensedCurrency [-1234.5, \"EUR\"]");
      // With no pattern given, the English month names are read and written back with German month
      // names.
      check("[\"März 2024\",\"Dez. 2023\"]", "phq_util_internationalizeDatesFn [[\"Mar 2024\", \"Dec 2023\"]]");
      // About 1.5 million minutes is condensed with the German suffix and shown with no fraction
      // digits.
      check("\"2Mio\"", "phq_util_convertMillisToCondensedTextInUnitOfTime [90061000000, \"MINUTES\"]");
    } finally {
      provider.setLocale(Locale.US);
    }
  }

  @Test
  void urlIdEncodingJob() {
    // The encoded id uses only letters, digits, underscore and hyphen, is at least 20 characters
    // long, and must not expose the plain id.
    String encoded = HostSupport.run("= phq_util_urlEncodeId(\"util-42\", " + INSIGHT + ")");
    assertTrue(encoded.matches("\"[A-Za-z0-9_-]{20,}\""), encoded);
    assertTrue(!encoded.contains("util-42"));
    // Decoding with the same type gives back the original id.
    check("\"util-42\"", "= phq_util_urlDecodeId(" + encoded + ", " + INSIGHT + ")");
  }

  @Test
  void urlIdEncodingRules() {
    // The same id encoded under two types gives two different strings.
    assertNotEquals(HostSupport.run("= phq_util_urlEncodeId(\"7\", " + VIEW + ")"),
        HostSupport.run("= phq_util_urlEncodeId(\"7\", " + INSIGHT + ")"));
    // Decoding a VIEW-encoded id as INSIGHT fails and names the expected type.
    fails("Failed to decode string of type ProcessMiningInsightDto",
        "= phq_util_urlDecodeId(phq_util_urlEncodeId(\"7\", " + VIEW + "), " + INSIGHT + ")");
    fails("Failed to decode", "= phq_util_urlDecodeId(\"garbage\", " + INSIGHT + ")");
    // A type the encoder does not know cannot be encoded.
    fails("Failed to encode string of type ProcessMiningFooDto",
        "= phq_util_urlEncodeId(\"7\", 'type!{urn:torneno:types:cdt}ProcessMiningFooDto')");
  }

  @Test
  void filterCardJob() {
    // Ship and Bill share the 2024-01-01 timestamp and merge into one card, keeping their input
    // order. Pack gets a card of its own.
    check("[{\"type\":\"activityCard\",\"activities\":[\"Ship\",\"Bill\"],\"inverted\":false,\"isStart\":false,\"isEndpoint\":false,"
        + "\"createdTs\":\"2024-01-01T00:00:00Z\"},{\"type\":\"activityCard\",\"activities\":[\"Pack\"],\"inverted\":false,"
        + "\"isStart\":false,\"isEndpoint\":false,\"createdTs\":\"2024-02-01T00:00:00Z\"}]",
        "phq_fltr_getFilterCardsGroupedByTs [[" + activity("Ship", "2024-01-01T00:00:00Z") + ","
            + activity("Pack", "2024-02-01T00:00:00Z") + "," + activity("Bill", "2024-01-01T00:00:00Z") + "]]");
    // 1704067200000 ms is 2024-01-01T00:00:00Z, the timestamp of Ship. The filters at that time
    // are replaced by one per new name (Ship, Load) carrying the given flags.
    String updated = HostSupport.run("phq_fltr_performUpdateOnActivityDtos [[" + activity("Ship", "2024-01-01T00:00:00Z") + ","
        + activity("Pack", "2024-02-01T00:00:00Z") + "], 1704067200000.0, {\"isStart\":true,\"isEndpoint\":false,\"inverted\":true},"
        + " [\"Ship\",\"Load\"]]");
    // Pack, at another timestamp, is left untouched and now comes first.
    assertTrue(updated.startsWith("[{\"type\":\"activityFilter\",\"activity\":\"Pack\""), updated);
    // The rewritten filters come back with their keys in alphabetical order.
    assertTrue(updated.contains("{\"activity\":\"Load\",\"createdTs\":\"2024-01-01T00:00:00Z\",\"inverted\":true,"
        + "\"isEndpoint\":false,\"isStart\":true,\"type\":\"activityFilter\"}]"), updated);
    // Mining data comes back sorted by name with sorted values. The filter value North, absent
    // from the data, is added and listed as invalid. Tier, absent as an attribute, is added with
    // isNameInvalid true.
    check("[{\"name\":\"Priority\",\"attributeValues\":[\"High\"],\"isNameInvalid\":false,\"invalidValues\":[]},"
        + "{\"name\":\"Region\",\"attributeValues\":[\"East\",\"North\",\"West\"],\"isNameInvalid\":false,\"invalidValues\":[\"North\"]},"
        + "{\"name\":\"Tier\",\"attributeValues\":[\"Gold\"],\"isNameInvalid\":true,\"invalidValues\":[\"Gold\"]}]",
        "phq_fltr_enrichMiningDataWithFiltersData [[{\"name\":\"Region\",\"attributeValues\":[\"West\",\"East\"]},"
            + "{\"name\":\"Priority\",\"attributeValues\":[\"High\"]}], [{\"attributeName\":\"Region\",\"values\":[\"North\",\"East\"]},"
            + "{\"attributeName\":\"Tier\",\"values\":[\"Gold\"]}]]");
  }

  @Test
  void filterCardRules() {
    // No filters give no cards.
    check("[]", "phq_fltr_getFilterCardsGroupedByTs [[]]");
    String one = "[[" + activity("Ship", "2024-01-01T00:00:00Z") + "], ";
    // A timestamp one millisecond off matches no filter and is an error.
    fails("timestamp does not match", "phq_fltr_performUpdateOnActivityDtos " + one
        + "1704067200001.0, {\"isStart\":true,\"isEndpoint\":false,\"inverted\":true}, [\"Ship\"]]");
    // A flag object without isEndpoint does not match a known operator.
    fails("operator is unknown", "phq_fltr_performUpdateOnActivityDtos " + one
        + "1704067200000.0, {\"isStart\":true,\"inverted\":true}, [\"Ship\"]]");
    // without filters the mining data passes through unsorted; without mining data nothing comes back
    check("[{\"name\":\"Region\",\"attributeValues\":[\"West\",\"East\"],\"isNameInvalid\":false,\"invalidValues\":[]}]",
        "phq_fltr_enrichMiningDataWithFiltersData [[{\"name\":\"Region\",\"attributeValues\":[\"West\",\"East\"]}], []]");
    check("[]", "phq_fltr_enrichMiningDataWithFiltersData [[], [{\"attributeName\":\"Tier\",\"values\":[\"Gold\"]}]]");
  }

  @Test
  void execDashboardJob() {
    // Direct-follower counts arrive as strings and are summed per pair: the two A→B entries give 3
    // + 4 = 7, nested under from then to.
    check("{\"A\":{\"B\":\"7\",\"C\":\"1\"},\"B\":{\"C\":\"5\"}}",
        "phq_execDashboard_calculateSequenceCounts [{\"@type\":\"ProcessMiningDiscoveredModelResultDto\",\"directFollowerStatistics\":"
            + "{\"directFollowers\":[{\"fromEvent\":\"A\",\"toEvent\":\"B\",\"count\":\"3\"},{\"fromEvent\":\"A\",\"toEvent\":\"B\","
            + "\"count\":\"4\"},{\"fromEvent\":\"A\",\"toEvent\":\"C\",\"count\":\"1\"},{\"fromEvent\":\"B\",\"toEvent\":\"C\",\"count\":\"5\"}]}}]");
    // Each automation count is taken as a percentage of the activity's volume. For Ship: id 1
    // gives 30/120 = 25 rpa, id 3 gives 18/120 = 15 ai, and the rate is 40. For Pack: id 1 gives
    // 10/40 = 25 rpa and id 0 gives 25 none; only rpa enters the 25 rate.
    check("[{\"volume\":120.0,\"duration\":3600000.5,\"rpa\":25.0,\"ai\":15.0,\"automationRate\":40.0,\"activity\":\"Ship\"},"
        + "{\"volume\":40.0,\"duration\":60000.0,\"rpa\":25.0,\"automationRate\":25.0,\"none\":25.0,\"activity\":\"Pack\"}]",
        "phq_buildExecDataMap [[\"Ship\",\"Pack\"], [120, 40], [3600000.5, 60000.0], [1, 3, 0, 1], [\"Ship\",\"Ship\",\"Pack\",\"Pack\"],"
            + " [30, 18, 10, 10]]");
    // For 2024-01, ids 1 and 2 bring 30 + 10 of 50, giving 0.8. For 2024-02, id 3 brings 15 of 20,
    // giving 0.75, while id 0 rows count only in the total. 2024-02 is listed first.
    check("{\"months\":[\"2024-02\",\"2024-01\"],\"frequencies\":[0.75,0.8]}",
        "phq_util_transformAggregationResultsForAutomationTrend [[\"2024-01\",\"2024-01\",\"2024-02\",\"2024-02\",\"2024-01\"],"
            + " [1, 0, 0, 3, 2], [30, 10, 5, 15, 10]]");
  }

  @Test
  void execDashboardRules() {
    // No followers give an empty map.
    check("{}", "phq_execDashboard_calculateSequenceCounts [{\"@type\":\"ProcessMiningDiscoveredModelResultDto\","
        + "\"directFollowerStatistics\":{\"directFollowers\":[]}}]");
    fails("must not be null", "phq_execDashboard_calculateSequenceCounts [null]");
    // A non-numeric count surfaces as a NumberFormatException in the error text.
    fails("NumberFormatException", "phq_execDashboard_calculateSequenceCounts [{\"@type\":\"ProcessMiningDiscoveredModelResultDto\","
        + "\"directFollowerStatistics\":{\"directFollowers\":[{\"fromEvent\":\"A\",\"toEvent\":\"B\",\"count\":\"x\"}]}}]");
    // no automation groupings or an unknown automation id: volume (and duration) only
    check("[{\"volume\":120.0,\"activity\":\"Ship\"},{\"volume\":40.0,\"activity\":\"Pack\"}]",
        "phq_buildExecDataMap [[\"Ship\",\"Pack\"], [120, 40]]");
    // An unknown id 9 adds nothing. Without durations, the duration key is left out as well.
    check("[{\"volume\":120.0,\"activity\":\"Ship\"}]", "phq_buildExecDataMap [[\"Ship\"], [120], [], [9], [\"Ship\"], [30]]");
    // A zero total gives frequency 0.0. Lists of different lengths fail.
    check("{\"months\":[\"2024-03\"],\"frequencies\":[0.0]}", "phq_util_transformAggregationResultsForAutomationTrend [[\"2024-03\"], [0], [0]]");
    fails("Error occurred while transforming", "phq_util_transformAggregationResultsForAutomationTrend [[\"2024-03\",\"2024-04\"], [0], [0]]");
  }
}
