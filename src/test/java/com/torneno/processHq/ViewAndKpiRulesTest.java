/*
 * Checks the rules under the view, KPI and analysis-config jobs in two ways. Some tests call
 * helper functions directly: the median of medians, the count percentage and the trend interval
 * binning. The rest drive the host's phq_ jobs through run and json, against the process that
 * ViewAndKpiJobsTest creates. Job arguments are JSON lists built from that test's fixtures: scope,
 * kpi, the FG filter-group format and the KPI type strings such as CNT, SEQ, SLA, DUR and STAT.
 * Results are compared as raw strings or walked as parsed Gson trees.
 */
package com.torneno.processHq;

import static com.torneno.processHq.HostSupport.json;
import static com.torneno.processHq.ViewAndKpiJobsTest.C;
import static com.torneno.processHq.ViewAndKpiJobsTest.CNT;
import static com.torneno.processHq.ViewAndKpiJobsTest.DUR;
import static com.torneno.processHq.ViewAndKpiJobsTest.E;
import static com.torneno.processHq.ViewAndKpiJobsTest.ERR;
import static com.torneno.processHq.ViewAndKpiJobsTest.FG;
import static com.torneno.processHq.ViewAndKpiJobsTest.NAME;
import static com.torneno.processHq.ViewAndKpiJobsTest.SEQ;
import static com.torneno.processHq.ViewAndKpiJobsTest.SLA;
import static com.torneno.processHq.ViewAndKpiJobsTest.STAT;
import static com.torneno.processHq.ViewAndKpiJobsTest.act;
import static com.torneno.processHq.ViewAndKpiJobsTest.attr;
import static com.torneno.processHq.ViewAndKpiJobsTest.createKpi;
import static com.torneno.processHq.ViewAndKpiJobsTest.createView;
import static com.torneno.processHq.ViewAndKpiJobsTest.defaultScope;
import static com.torneno.processHq.ViewAndKpiJobsTest.kpi;
import static com.torneno.processHq.ViewAndKpiJobsTest.logId;
import static com.torneno.processHq.ViewAndKpiJobsTest.processId;
import static com.torneno.processHq.ViewAndKpiJobsTest.run;
import static com.torneno.processHq.ViewAndKpiJobsTest.scope;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.processHq.function.customKpi.CalculateCountPercentageFunction;
import com.torneno.processHq.function.utils.ApproximateMedianOfMediansFn;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.count.KpiCountOption;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.utils.FillInBinningGapsHelper;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules, branches and error answers under the view, KPI and analysis-config jobs of ViewAndKpiJobsTest, on its process. */
class ViewAndKpiRulesTest {

  /**
   * Builds one input row for getMedian: a "median" double and a "count" integer, which is the
   * shape the median tests feed in.
   */
  static ImmutableDictionary m(double median, int count) {
    return ImmutableDictionary.of("median", Type.DOUBLE.valueOf(median), "count", Type.INTEGER.valueOf(count));
  }

  /**
   * Runs ViewAndKpiJobsTest's process setup once before any test here, since the tests address
   * that process through the imported processId, logId and defaultScope.
   */
  @BeforeAll
  static void createProcess() {
    ViewAndKpiJobsTest.createProcess();
  }

  @Test
  void medianOfMediansWalksInFromTheHeavierSide() {
    // Sorted by median the rows are 10 (count 5), 20 (1) and 30 (1), so 5 of the 7 counts sit on
    // 10. An answer of 10 means the heavier group wins over the middle value 20.
    assertEquals(10.0, ApproximateMedianOfMediansFn.getMedian(new ImmutableDictionary[] {m(20, 1), m(10, 5), m(30, 1)}).getValue());
    // This mirrors the case above: the counts are 1, 1 and 5 over 10, 20 and 30, so the weight
    // pulls the answer to 30.
    assertEquals(30.0, ApproximateMedianOfMediansFn.getMedian(new ImmutableDictionary[] {m(10, 1), m(30, 5), m(20, 1)}).getValue());
    // A single row gives its own median even when its count is 0.
    assertEquals(7.0, ApproximateMedianOfMediansFn.getMedian(new ImmutableDictionary[] {m(7, 0)}).getValue());
    // The input is not in order (1.1, 1.9, 1.5) and the counts are equal, so 1.5 is expected only
    // if the rows are sorted by median first.
    assertEquals(1.5, ApproximateMedianOfMediansFn.getMedian(new ImmutableDictionary[] {m(1.1, 1), m(1.9, 1), m(1.5, 1)}).getValue());
    // An empty input still returns a value holder, and that holder's value is null rather than the
    // call throwing.
    assertEquals(null, ApproximateMedianOfMediansFn.getMedian(new ImmutableDictionary[0]).getValue());
  }

  @Test
  void countPercentageRoundsAndGuardsZeroes() {
    MiningKpi kpi = new MiningKpi();
    MiningKpiTypeCount type = new MiningKpiTypeCount();
    type.setKpiCountOption(KpiCountOption.CASE);
    kpi.setKpiType(type);
    // The expected 33.33 has two decimals, which shows that the result is rounded.
    assertEquals(33.33, CalculateCountPercentageFunction.getCountPercentage(kpi, 3L, 99L, 99L, 1L, null));
    // A zero or null count gives 0.0 without dividing.
    assertEquals(0.0, CalculateCountPercentageFunction.getCountPercentage(kpi, 0L, 99L, 99L, 1L, null));
    assertEquals(0.0, CalculateCountPercentageFunction.getCountPercentage(kpi, null, 99L, 99L, 1L, null));
    // A zero in the fourth argument also gives 0.0 instead of a division by zero.
    assertEquals(0.0, CalculateCountPercentageFunction.getCountPercentage(kpi, 3L, 99L, 99L, 0L, null));
  }

  @Test
  void trendIntervalsAreOrderedAndGapFilled() {
    // The input W08, W06, W06 is de-duplicated and ordered, and the missing W07 is inserted. Each
    // week is shown as a US short-date Monday to Sunday range.
    assertEquals(List.of("2/6/23 - 2/12/23", "2/13/23 - 2/19/23", "2/20/23 - 2/26/23"), FillInBinningGapsHelper
        .orderDistinctIntervalsAndFillInGaps(new String[] {"2023-W08", "2023-W06", "2023-W06"}, "BY_WEEK", Locale.US, null));
    // display-formatted months parse back too
    assertEquals(List.of("November 2023", "December 2023", "January 2024"), FillInBinningGapsHelper
        .orderDistinctIntervalsAndFillInGaps(new String[] {"January 2024", "November 2023"}, "BY_MONTH", Locale.US, null));
    // formatIntervalsForDisplay only reformats: the day 2024-01-03 stays ahead of 2024-01-01, and
    // no gap days are added.
    assertEquals(List.of("1/3/24", "1/1/24"),
        FillInBinningGapsHelper.formatIntervalsForDisplay(new String[] {"2024-01-03", "2024-01-01"}, "BY_DAY", Locale.US, null));
    // The first array is kept as given, duplicate "a" included. From the second array only "c" is
    // appended, and only once, because "b" is already present.
    assertArrayEquals(new String[] {"a", "b", "a", "c"},
        FillInBinningGapsHelper.combineIntervalArrays(new String[] {"a", "b", "a"}, new String[] {"b", "c", "c"}));
  }

  @Test
  void aViewNameIsFreeUntilAViewOfTheProcessHasIt() {
    run("as maria");
    // "All Cases" is the name of the process's default view, so only that name is reported as
    // taken.
    assertEquals("true", run("phq_util_isScopeNameUnique [" + processId + ", \"VKJT Nowhere\"]"));
    assertEquals("false", run("phq_util_isScopeNameUnique [" + processId + ", \"All Cases\"]"));
  }

  @Test
  void anUnknownViewReadsAsNullAndIsNeitherUpdatedNorChecked() {
    run("as maria");
    // Id 987654 is used throughout as a view id that does not exist.
    assertEquals("null", run("phq_scopeOverview_getScope [987654]"));
    // Saving with an unknown non-zero id fails with a persistence error rather than creating a new
    // view.
    assertEquals("{\"success\":false,\"error\":\"Failed to persist mining scope\"}",
        run("phq_scopeWizard_createOrUpdateScope [" + scope(987654, "Gone", true, String.format(FG, "", "")) + "]"));
    // The invalid-filter check on a missing view answers with ERROR-prefixed text instead of a
    // JSON result.
    assertTrue(run("phq_viewPage_getInvalidScopeFilters [987654, \"" + logId + "\"]").startsWith("ERROR"));
  }

  @Test
  void aNewViewShowsNoAutomationKpiWithoutAnAutomationField() {
    run("as maria");
    int id = createView("VKJT Defaults", String.format(FG, "", ""));
    // A view with empty filters lists exactly 2 KPIs.
    assertEquals(2, json("phq_createKpiWizard_getKpisByScopeId [" + id + "]").getAsJsonArray().size());
  }

  @Test
  void recordInfoNamesTheEventOrTheCaseRecordType() {
    run("as maria");
    // The flag true asks for the event record type and gives E; false gives the case record type
    // C.
    assertEquals("{\"uuid\":\"" + E + "\",\"doesRecordTypeExist\":true}",
        run("phq_scopeOverview_getRecordInfoFromMiningProcess [" + processId + ", true]"));
    assertEquals("{\"uuid\":\"" + C + "\",\"doesRecordTypeExist\":true}",
        run("phq_scopeOverview_getRecordInfoFromMiningProcess [" + processId + ", false]"));
  }

  @Test
  void viewsWithTheSameFiltersInAnyOrderHaveTheSameContent() {
    run("as maria");
    // a and b differ in name, pinned flag, activity order and region value order, yet are expected
    // to match. So none of these count as content.
    String a = scope(0, "A", false, String.format(FG, act("Ship Goods") + "," + act("Check Credit"), attr("region", "\"East\",\"West\"")));
    String b = scope(0, "B", true, String.format(FG, act("Check Credit") + "," + act("Ship Goods"), attr("region", "\"West\",\"East\"")));
    // c drops the value West and d drops the activity Check Credit, so each differs from a in one
    // filter.
    String c = scope(0, "C", false, String.format(FG, act("Ship Goods") + "," + act("Check Credit"), attr("region", "\"East\"")));
    String d = scope(0, "D", false, String.format(FG, act("Ship Goods"), attr("region", "\"East\",\"West\"")));
    assertEquals("true", run("phq_scopeWizard_doScopesHaveSameContent [" + a + ", " + b + "]"));
    assertEquals("false", run("phq_scopeWizard_doScopesHaveSameContent [" + a + ", " + c + "]"));
    assertEquals("false", run("phq_scopeWizard_doScopesHaveSameContent [" + a + ", " + d + "]"));
  }

  @Test
  void fixingAViewDropsItsVanishedActivitiesAttributesAndValues() {
    run("as maria");
    String bad = scope(0, "Bad", false, String.format(FG, act("Teleport") + "," + act("Ship Goods"),
        attr("region", "\"East\",\"Mars\"") + "," + attr("color", "\"red\"") + "," + attr("size", "\"XL\"")));
    // The first three arguments list what has vanished: the activity Teleport, the attribute
    // color, and the values Mars of region and XL of size. The view to fix comes last.
    JsonObject fixed = json("phq_scopeOverview_fixScope [[\"Teleport\"], [\"color\"], {\"region\":[\"Mars\"],\"size\":[\"XL\"]}, "
        + bad + "]").getAsJsonObject();
    JsonObject group = fixed.getAsJsonObject("baselineFilters");
    // Only Ship Goods is left of the two activity filters.
    assertEquals(1, group.getAsJsonArray("activityFilters").size());
    // Inside the group, "baselineFilters" holds the attribute filters. color is removed as an
    // attribute, and size loses its only value XL, so only region remains.
    JsonArray attrs = group.getAsJsonArray("baselineFilters");
    assertEquals(1, attrs.size());
    assertEquals("[\"East\"]", attrs.get(0).getAsJsonObject().get("values").toString());
    // Once the vanished parts are removed, the fixed view is no longer flagged invalid.
    assertFalse(fixed.get("invalid").getAsBoolean());
  }

  @Test
  void aKpiNameIsRefusedTwiceInAView() {
    run("as maria");
    createKpi("VKJT Twice", CNT, defaultScope);
    // The duplicate name is refused in the same default view even though the new KPI has id 0.
    assertTrue(run("phq_createKpiWizard_createKpi [" + kpi(0, "VKJT Twice", CNT, String.format(FG, "", "")) + ", ["
        + scope(defaultScope, "All Cases", true, String.format(FG, "", "")) + "], \"" + logId + "\"]").startsWith("{\"success\":false"));
  }

  @Test
  void eachKpiTypeKeepsItsConfigAndCountsItsCases() {
    run("as maria");
    int duration = createKpi("VKJT Credit Time", DUR, defaultScope);
    int sla = createKpi("VKJT Late", SLA, defaultScope);
    createKpi("VKJT Amount", STAT, defaultScope);
    // Each type's own settings are read back: the duration KPI keeps its activity, the SLA keeps
    // its duration of 10.0, and the statistic KPI keeps its attribute category.
    assertEquals("Check Credit", json("phq_getMiningKpiById [" + duration + "]").getAsJsonObject().getAsJsonObject("kpiType")
        .getAsJsonObject("durationConfig").get("activity").getAsString());
    assertEquals(10.0, json("phq_getMiningKpiById [" + sla + "]").getAsJsonObject().getAsJsonObject("kpiType").get("duration").getAsDouble());
    assertEquals("amount", json("phq_getMiningKpiByName [\"VKJT Amount\", " + defaultScope + "]").getAsJsonObject()
        .getAsJsonObject("kpiType").getAsJsonObject("statisticConfig").get("attributeCategory").getAsString());
    // caseCountMap is keyed by KPI id as a string, and the null second argument means no extra
    // filters are applied.
    JsonObject cases = json("phq_getKpisWithCasesByScopeId [" + defaultScope + ", null]").getAsJsonObject().getAsJsonObject("caseCountMap");
    assertEquals(8, cases.get(String.valueOf(duration)).getAsInt());
    assertEquals(10, cases.get(String.valueOf(sla)).getAsInt());
  }

  @Test
  void aSequenceKpiCountsOnlyTheCasesThatPassTheViewsSequenceFilters() {
    run("as maria");
    // The replace calls switch the SEQ definition from OCCURRENCE to CASE and turn every "true" in
    // it to false.
    int id = createKpi("VKJT Checked Orders", SEQ.replace("OCCURRENCE", "CASE").replace("true", "false"), defaultScope);
    // The empty filter group gets one sequence filter: Check Credit followed, not necessarily
    // directly, by Ship Goods.
    String creditThenShipping = String.format(FG, "", "").replace("\"sequenceFilters\":[]", "\"sequenceFilters\":[{\"@type\":"
        + "\"ProcessMiningSequenceFilterDto\",\"preActivity\":\"Check Credit\",\"succActivity\":\"Ship Goods\",\"direct\":false,"
        + "\"inverted\":false,\"createdTs\":1700000000000}]");
    JsonObject cases = json("phq_getKpisWithCasesByScopeId [" + defaultScope + ", " + creditThenShipping + "]").getAsJsonObject()
        .getAsJsonObject("caseCountMap");
    // 7 cases pass that filter.
    assertEquals(7, cases.get(String.valueOf(id)).getAsInt());
  }

  @Test
  void dashboardKpiSearchIgnoresCase() {
    run("as maria");
    createKpi("VKJT Late Orders", CNT, defaultScope);
    // The search text is upper case while the KPI name is mixed case. The first argument maps the
    // process NAME to 1.
    JsonObject data = json("phq_calculateMiningKpiDataForDashboards [{\"" + NAME + "\": 1}, \"LATE ORDERS\"]").getAsJsonObject();
    // Results are grouped by process name and then by view name.
    assertEquals("VKJT Late Orders", data.getAsJsonObject("kpisGroupedByScopeAndProcess").getAsJsonObject(NAME)
        .getAsJsonArray("All Cases").get(0).getAsJsonObject().get("name").getAsString());
  }

  @Test
  void kpisWithTheSameDefinitionAndFiltersHaveTheSameContent() {
    run("as maria");
    String none = String.format(FG, "", "");
    String line = "phq_createKpiWizard_doKpisHaveSameContent [%s, %s]";
    // The id and name differ (0 "One" and 7 "Two"), so they are not part of a KPI's content.
    assertEquals("true", run(String.format(line, kpi(0, "One", CNT, none), kpi(7, "Two", CNT, none))));
    // A change in filters, KPI type or count option (CASE to OCCURRENCE) each makes the KPIs
    // differ.
    assertEquals("false", run(String.format(line, kpi(0, "One", CNT, none), kpi(0, "One", CNT, String.format(FG, act("Ship Goods"), "")))));
    assertEquals("false", run(String.format(line, kpi(0, "One", CNT, none), kpi(0, "One", SEQ, none))));
    assertEquals("false", run(String.format(line, kpi(0, "One", CNT, none), kpi(0, "One", CNT.replace("CASE", "OCCURRENCE"), none))));
  }

  @Test
  void filtersOnAKpisActivitiesConflictWithItsDefinition() {
    run("as maria");
    String conflicts = "phq_createKpiWizard_getFiltersConflictingWithDefinition [%s]";
    // An activity filter on Ship Goods is reported as a conflict for the CNT definition, and the
    // conflicting activity is named.
    assertEquals("{\"hasConflict\":true,\"filtersInConflict\":[{\"conflict\":[\"Ship Goods\"]}]}",
        run(String.format(conflicts, kpi(0, "One", CNT, String.format(FG, act("Ship Goods"), "")))));
    // With no conflict, filtersInConflict is null, not an empty list.
    assertEquals("{\"hasConflict\":false,\"filtersInConflict\":null}",
        run(String.format(conflicts, kpi(0, "One", CNT, String.format(FG, "", "")))));
    // A sequence KPI likewise conflicts with a filter on Check Credit.
    assertTrue(run(String.format(conflicts, kpi(0, "One", SEQ, String.format(FG, act("Check Credit"), ""))))
        .contains("\"hasConflict\":true"));
  }

  @Test
  void unknownKpisReadAsNullAndTakeNoSubscribers() {
    run("as maria");
    assertEquals("null", run("phq_getMiningKpiByName [\"VKJT None\", " + defaultScope + "]"));
    // No default MEDIAN KPI exists for the process, so the answer is null.
    assertEquals("null", run("phq_getDefaultMiningKpiByType [\"MEDIAN\", " + processId + "]"));
    // A subscriber for an unknown KPI id gets success false with no error message.
    assertEquals("{\"success\":false}", run("phq_viewPage_addKpiSubscriber [987654]"));
  }

  @Test
  void countPercentageTakesTheCasesOrEventsTheKpiTypeCounts() {
    run("as maria");
    String pct = "phq_calculateCountPercentage [10, 60, 8, %s, 3, %s]";
    String none = String.format(FG, "", "");
    // The fifth argument, 3, is the count. 3 of 60 gives 5.0 for the occurrence count.
    assertEquals("5.0", run(String.format(pct, kpi(0, "p", CNT.replace("CASE", "OCCURRENCE"), none), "null")));
    // 3 of 8 gives 37.5 for the sequence KPI.
    assertEquals("37.5", run(String.format(pct, kpi(0, "p", SEQ, none), "null")));
    // 3 of 10 gives 30.0 for the case-duration SLA.
    assertEquals("30.0", run(String.format(pct, kpi(0, "p", SLA, none), "1")));
    // The SLA becomes an activity SLA on Ship Goods by renaming its @type and adding an activity
    // field.
    String activitySla = SLA.replace("\"ProcessMiningCaseDurationSlaKpiDto\"", "\"ProcessMiningActivitySlaKpiDto\",\"activity\":\"Ship Goods\"");
    assertEquals("75.0", run(String.format(pct, kpi(0, "p", activitySla, none), "1")));
    // A duration KPI has no count to take a percentage of, and the call answers with ERROR.
    assertTrue(run(String.format(pct, kpi(0, "p", DUR, none), "null")).startsWith("ERROR"));
  }

  @Test
  void countPercentageOfAKpiWithoutAViewIsComputedAsWithOne() {
    // This KPI is written out by hand without a view, and its kpiType is CNT.
    String kpi = "{\"@type\":\"ProcessMiningCustomKpiDto\",\"id\":0,\"name\":\"p\",\"displayType\":[\"ABSOLUTE\"],\"filterGroup\":"
        + String.format(FG, "", "") + ",\"isPinned\":true,\"kpiType\":" + CNT + "}";
    // 3 of 10 gives 30.0, the same result as the SLA case above that passes 1.
    assertEquals("30.0", run("phq_calculateCountPercentage [10, 60, 8, " + kpi + ", 3, null]"));
  }

  @Test
  void trendGapsTakeOverrideLabelsAndAFillerButOnlyMonthlyBins() {
    // The override labels Mar and Apr replace the input range, so January's 1.0 is dropped. March
    // keeps 2.0, April takes the filler "-", values come back as strings, and months are spelled
    // out.
    assertEquals("{\"seriesLabels\":[\"March 2024\",\"April 2024\"],\"values\":[\"2.0\",\"-\"]}",
        run("phq_fillInTrendDataGaps [[\"Jan 2024\",\"Mar 2024\"], [1.0, 2.0], [\"Mar 2024\",\"Apr 2024\"], null, \"-\", \"BY_MONTH\"]"));
    // without the alert-frequency toggle
    assertTrue(run("phq_fillInTrendDataGaps [[\"2024-01-01\"], [1.0], null, null, null, \"BY_DAY\"]").startsWith("ERROR"));
  }

  @Test
  void aKpiConvertsToTheFilterOfItsTypeAndAnSlaToNone() {
    run("as maria");
    String none = String.format(FG, "", "");
    // A duration KPI becomes a non-inverted activity filter on its activity.
    assertEquals("{\"type\":\"activityFilter\",\"activity\":\"Check Credit\",\"inverted\":false}",
        run("phq_util_convertKpiToFilter [" + kpi(0, "f", DUR, none) + "]"));
    // An SLA KPI gives an empty object, that is, no filter.
    assertEquals("{}", run("phq_util_convertKpiToFilter [" + kpi(0, "f", SLA, none) + "]"));
  }

  @Test
  void anAnalysisConfigWithoutAnIdIsStillSaved() {
    // Creates a separate process so that saving its config does not touch the shared one.
    int id = MiningProcessJobsTest.create("VKJT New Config", MiningProcessJobsTest.FIELDS, "");
    JsonObject config = json("phq_processAnalysis_getAnalysisConfigForProcess [" + id + "]").getAsJsonObject();
    JsonObject view = config.getAsJsonObject("defaultScope");
    // The view id is inserted as the raw JSON element and logId as a quoted string. The config id
    // is null, and the save still succeeds.
    assertEquals("{\"success\":true}", run("phq_businessProcess_createOrUpdateAnalysisConfig [{\"@type\":\"ProcessMiningAnalysisConfigDto\","
        + "\"id\":null,\"currency\":\"EUR\",\"processUuid\":\"" + config.get("processUuid").getAsString() + "\",\"defaultScope\":"
        + "{\"@type\":\"ProcessMiningScopeDto\",\"id\":" + view.get("id") + ",\"logId\":\"" + view.get("logId").getAsString()
        + "\",\"name\":\"All Cases\",\"invalid\":false,\"pinned\":true,\"baselineFilters\":" + String.format(FG, "", "") + "}}]"));
  }

  @Test
  void analysisConfigCallsRefuseMissingConfigsAndUnknownErrorTypes() {
    run("as maria");
    // An unknown process has no analysis config and reads as null.
    assertEquals("null", run("phq_processAnalysis_getAnalysisConfigForProcess [987654]"));
    assertEquals("{\"success\":false,\"error\":\"Null processAnalysisConfig provided\"}",
        run("phq_businessProcess_createOrUpdateAnalysisConfig [null]"));
    int id = json("phq_processAnalysis_getAnalysisConfigForProcess [" + processId + "]").getAsJsonObject().get("id").getAsInt();
    // An error config of type REWORK is refused with success false.
    assertTrue(run("phq_processAnalysis_upsertMiningAnalysisErrorConfig [" + id + ", [" + String.format(ERR, id, "REWORK", "x", "")
        + "]]").contains("\"success\":false"));
  }
}
