/*
 * Checks what the process-updated and view-updated jobs do once the host has handled a process
 * save, a process re-sync or a view save. The helpers build each fixture through JSON command
 * lines: a process over two record types, its log id, a view filtered on region North, a KPI of
 * that view, insights and alerting KPIs. The tests then read back the effects: invalid flags,
 * insight warnings and investigation case counts. For alert mails they use resync, which captures
 * what a re-sync prints to standard output. Every test runs after the session has switched to the
 * user that the role entries and mail assertions name.
 */
package com.torneno.processHq;

import static com.torneno.processHq.HostSupport.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs of the process-updated and view-updated messages: a re-sync or a view update reaches their consumers. */
class MessagingJobsTest {
  /**
   * Uuids of the event and case record types. The field references and the process definition both
   * use them.
   */
  private static final String EVENT = "b4e2d3c5-6f70-4b2c-9dae-1f203b4c5d02";
  private static final String CASE = "a3f1c2d4-5e6f-4a1b-8c9d-0e1f2a3b4c01";
  /**
   * An empty filter group. alertKpi uses it for both the KPI's own filter and the baseline of the
   * view it sends.
   */
  private static final String NO_FILTER = "{\"@type\":\"ProcessMiningFilterGroup\",\"activityFilters\":[],\"baselineFilters\":[],"
      + "\"sequenceFilters\":[],\"durationFilters\":[]}";

  /**
   * The role map in saveProcess and the expected mail recipient both name this user, so the
   * session must act as that user before any command runs.
   */
  @BeforeEach
  void asMaria() {
    HostSupport.run("as maria");
  }

  /**
   * Each reference ends in a comma so that references can be joined. saveProcess strips the comma
   * from the last one it adds.
   */
  private static String field(String uuid, String type) {
    return "{\"@recordField\":\"" + uuid + "\",\"recordType\":\"" + type + "\"},";
  }

  /** Creates (updateId null) or updates the process; without region, the case records' region is left out. */
  private static long saveProcess(String name, Long updateId, boolean region, String caseFilters) {
    // The region flag adds or leaves out the region reference and its categorical override
    // together. caseFilters is embedded as a JSON string, so its quotes are escaped. A null
    // updateId is written as the literal null, which makes the call a create.
    String line = "phq_businessProcess_createOrUpdateMiningProcess [{\"eventRecordTypeUuid\":\"" + EVENT
        + "\",\"caseRecordTypeUuid\":\"" + CASE + "\",\"businessProcessName\":\"" + name
        + "\",\"businessProcessDescription\":\"d\",\"fieldReferences\":[" + field("f0e2-orderId", EVENT)
        + field("f0e2-activity", EVENT) + field("f0e2-timestamp", EVENT) + field("f0c1-id", CASE)
        + (region ? field("f0c1-region", CASE) : "") + field("f0c1-amount", CASE).replace("},", "}")
        + "],\"fieldPathToSemanticOverrideMap\":{\"f0e2-orderId\":\"CASE_ID\",\"f0e2-activity\":\"ACTION\","
        + "\"f0e2-timestamp\":\"COMPLETE\",\"f0c1-id\":\"CASE_ID\"," + (region ? "\"f0c1-region\":\"CATEGORIAL_ATTRIBUTE\"," : "")
        + "\"f0c1-amount\":\"NUMERIC_ATTRIBUTE\"},\"miningProcessIdToUpdateOrNull\":" + updateId + ",\"caseFilters\":\""
        + caseFilters.replace("\"", "\\\"") + "\",\"eventFilters\":\"\",\"isForAnalystEnhanceMode\":false,"
        + "\"syncScheduleForCreate\":{\"@type\":\"ProcessMiningSyncScheduleDto\",\"activated\":true,\"frequency\":\"DAILY\","
        + "\"scheduleTimeValue\":0},\"roleMapEntriesForCreate\":[{\"roleName\":\"mining_process_analyst\","
        + "\"userOrGroup\":{\"@user\":\"maria\"}}]}]";
    JsonObject result = json(line).getAsJsonObject();
    assertTrue(result.get("success").getAsBoolean(), result.toString());
    // An update returns the id it was given. The reply's miningProcessId is read only after a
    // create.
    return updateId != null ? updateId : result.get("miningProcessId").getAsLong();
  }

  private static String logId(long processId) {
    // The first scope listed for the process supplies the log id. Views and KPIs built by the
    // tests attach to that log.
    long allCases = json("phq_scopeOverview_getAllScopesForProcess [" + processId + "]").getAsJsonArray().get(0)
        .getAsJsonObject().get("id").getAsLong();
    return json("phq_scopeOverview_getScope [" + allCases + "]").getAsJsonObject().get("logId").getAsString();
  }

  /** Saves a view (id -1 creates it) filtered on the activity (when given) and on region North. */
  private static long saveView(long id, String name, String logId, String activity) {
    // The region North filter is always set. The activity filter is added only when activity is
    // non-null, so passing null on an existing id drops it.
    String line = "phq_scopeWizard_createOrUpdateScope [{\"@type\":\"ProcessMiningScopeDto\",\"id\":" + id + ",\"name\":\""
        + name + "\",\"logId\":\"" + logId + "\",\"pinned\":false,\"invalid\":false,\"baselineFilters\":{\"activityFilters\":["
        + (activity == null ? "" : "{\"activity\":\"" + activity + "\",\"inverted\":false,\"isEndpoint\":false,\"isStart\":false,"
        + "\"createdTs\":\"2025-01-01T00:00:00Z\"}") + "],\"baselineFilters\":[{\"attributeName\":\"region\",\"values\":[\"North\"],"
        + "\"operator\":\"IN\",\"createdTs\":\"2025-01-01T00:00:00Z\"}],\"durationFilters\":[],\"sequenceFilters\":[],"
        + "\"analysisTimePeriod\":\"ALL_TIME\",\"compareToFunction\":\"AVERAGE\",\"traceDurationFilter\":{}}}]";
    return json(line).getAsJsonObject().get("scopeId").getAsLong();
  }

  private static JsonObject view(long id) {
    return json("phq_scopeOverview_getScope [" + id + "]").getAsJsonObject();
  }

  /**
   * Scans the process's KPIs for the one whose scope is the view. If none matches, it fails with
   * an AssertionError instead of returning a default.
   */
  private static long kpiOfView(long processId, long viewId) {
    for (JsonElement kpi : json("phq_kpiTab_getKpisByProcessId [" + processId + "]").getAsJsonArray()) {
      if (kpi.getAsJsonObject().getAsJsonObject("scope").get("id").getAsLong() == viewId) {
        return kpi.getAsJsonObject().get("id").getAsLong();
      }
    }
    throw new AssertionError("no KPI in view " + viewId);
  }

  private static long insight(long kpiId, long viewId, String logId, String activity) {
    // One activity finding with snapshot metric 1000, count 1 and one occurrence. That is enough
    // for the jobs to link the insight to that activity's data.
    String finding = "{\"@type\":\"ProcessMiningInsightFindingDto\",\"orderIndex\":0,\"snapshotMetric\":\"1000\",\"snapshotCount\":1,"
        + "\"finding\":{\"@type\":\"ActivityFindingDto\",\"activityName\":\"" + activity + "\",\"numOccurrences\":1}}";
    return json("phq_analysis_createInsight [{\"@type\":\"ProcessMiningInsightDto\",\"id\":-1,\"name\":\"MsgJobs " + activity
        + "\",\"miningKpiId\":" + kpiId + ",\"miningScopeId\":" + viewId + ",\"findings\":[" + finding + "],"
        + "\"potentialSavingsCfg\":{\"@type\":\"ProcessMiningPotentialSavingsCfgDto\",\"potentialPercentage\":10.0,"
        + "\"snapshotSavings\":1.0,\"savingsTimeframe\":\"YEAR\",\"unit\":\"HOURS\",\"comparisonBasisType\":\"AVERAGE\","
        + "\"createdBy\":\"maria\",\"createdTs\":\"2025-01-01T00:00:00Z\"},\"timeframe\":{\"@type\":\"ProcessMiningAnalysisTimeframeDto\"}}, \""
        + logId + "\"]").getAsJsonObject().get("insightId").getAsLong();
  }

  private static String warnOption(long insightId) {
    return json("phq_investigations_getInsight [" + insightId + "]").getAsJsonObject().get("warnOption").getAsString();
  }

  @Test
  void processUpdateInvalidatesViewsAndInsightsThatUseRemovedData() {
    // The process starts with the region attribute, so the view's North filter and its Cancel
    // Order filter both resolve.
    long process = saveProcess("MsgJobs invalidate", null, true, "");
    String logId = logId(process);
    long view = saveView(-1, "MsgJobs North cancelled", logId, "Cancel Order");
    long kpi = kpiOfView(process, view);
    long cancelled = insight(kpi, view, logId, "Cancel Order");
    long shipped = insight(kpi, view, logId, "Ship Goods");
    assertEquals(false, view(view).get("invalid").getAsBoolean());

    // the new definition drops the region attribute and every North case (the only one cancelled)
    saveProcess("MsgJobs invalidate", process, false,
        "{\"dataFilters\":[{\"fieldQueryInfo\":\"f0c1-region\",\"operator\":\"<>\",\"value\":\"North\"}]}");
    // Once the data is redefined, the same view reads as invalid. The insight on the removed
    // Cancel Order data is invalidated, not just flagged.
    assertEquals(true, view(view).get("invalid").getAsBoolean());
    assertEquals("INVALIDATED", warnOption(cancelled));
    // an insight whose data is still there is only flagged stale
    assertEquals("STALE", warnOption(shipped));
  }

  @Test
  void processAndViewUpdatesRefreshInvestigationCaseCounts() {
    long process = saveProcess("MsgJobs investigations", null, true, "");
    String logId = logId(process);
    long view = saveView(-1, "MsgJobs inv view", logId, "Cancel Order");
    // The investigation starts with 0 cases on the view, with a custom window from March to April
    // 2025. Only the jobs below can raise that count.
    long investigation = json("phq_analysis_createInvestigation [{\"@type\":\"ProcessMiningInvestigationDto\",\"name\":\"MsgJobs inv\","
        + "\"goal\":\"CASE_DURATION\",\"numCases\":0,\"logId\":\"" + logId + "\",\"baselineFilters\":{\"analysisTimePeriod\":\"CUSTOM\","
        + "\"customStartTimePeriod\":\"2025-03-01T00:00:00Z\",\"customEndTimePeriod\":\"2025-04-01T00:00:00Z\",\"compareToFunction\":"
        + "\"AVERAGE\",\"activityFilters\":[],\"baselineFilters\":[],\"durationFilters\":[],\"sequenceFilters\":[]},\"insights\":[]}, "
        + view + "]").getAsLong();
    String get = "phq_investigations_getInvestigation [" + investigation + "]";
    assertEquals(0, json(get).getAsJsonObject().get("numCases").getAsInt());

    // a re-sync counts the view's cases: North and cancelled is order 4 alone
    assertTrue(json("phq_businessProcess_refreshMiningProcess [{\"miningProcessId\":" + process + "}]").getAsJsonObject()
        .get("success").getAsBoolean());
    assertEquals(1, json(get).getAsJsonObject().get("numCases").getAsInt());

    // the view without its activity filter holds both North orders (4 and 8)
    saveView(view, "MsgJobs inv view", logId, null);
    assertEquals(2, json(get).getAsJsonObject().get("numCases").getAsInt());
  }

  private static final String ENABLED_ALERT = "{\"@type\":\"ProcessMiningAlertDto\",\"enabled\":true}";

  /**
   * Wraps a single threshold value with one enabled alert, for KPIs that need no other thresholds.
   */
  private static void alertKpi(long viewId, String logId, String name, double threshold, String kpiType) {
    alertKpi(viewId, logId, name, threshold(threshold, ENABLED_ALERT), kpiType);
  }

  /**
   * An empty alerts string gives a threshold whose alerts array is empty.
   */
  private static String threshold(double value, String alerts) {
    return "{\"@type\":\"ProcessMiningThresholdDto\",\"name\":\"t\",\"value\":" + value + ",\"displayOnGraph\":true,\"alerts\":["
        + alerts + "]}";
  }

  /**
   * The view is sent with the empty filter group, so the KPI is computed over the view as sent.
   * The call must succeed or the test stops here.
   */
  private static void alertKpi(long viewId, String logId, String name, String thresholds, String kpiType) {
    String view = "[{\"@type\":\"ProcessMiningScopeDto\",\"id\":" + viewId + ",\"logId\":\"" + logId + "\",\"name\":\"v\","
        + "\"invalid\":false,\"pinned\":false,\"baselineFilters\":" + NO_FILTER + "}]";
    JsonObject result = json("phq_createKpiWizard_createKpi [{\"@type\":\"ProcessMiningCustomKpiDto\",\"id\":0,\"name\":\"" + name
        + "\",\"displayType\":[\"ABSOLUTE\"],\"filterGroup\":" + NO_FILTER + ",\"isPinned\":true,\"subscribers\":[],"
        + "\"thresholds\":[" + thresholds + "],\"kpiType\":" + kpiType + "}, " + view + ", \""
        + logId + "\", true]").getAsJsonObject();
    assertTrue(result.get("success").getAsBoolean(), result.toString());
  }

  /** What a re-sync of the process prints (Kafka deliveries and mails). */
  private static String resync(long processId) {
    // Standard output is swapped for a buffer only while the re-sync runs. The finally block
    // restores the original stream even if the call throws.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    try {
      json("phq_businessProcess_refreshMiningProcess [{\"miningProcessId\":" + processId + "}]");
    } finally {
      System.setOut(out);
    }
    return printed.toString(StandardCharsets.UTF_8);
  }

  @Test
  void processUpdateMailsTheSubscribersOfKpisWhoseThresholdIsCrossed() {
    long process = saveProcess("MsgJobs alerts", null, true, "");
    String logId = logId(process);
    long view = saveView(-1, "MsgJobs alert view", logId, null);
    // Counts cases that reach Ship Goods. The assertions below reuse this definition with a
    // crossed and a kept threshold.
    String shipped = "{\"@type\":\"ProcessMiningCountKpiDto\",\"countOption\":\"CASE\",\"countConfigs\":[{\"@type\":"
        + "\"ProcessMiningActivityCountKpiDto\",\"activity\":\"Ship Goods\"}]}";
    // the alerting period (the last full month) holds no case of the 2025 data: counts are 0
    alertKpi(view, logId, "MsgJobs count crossed", -1.0, shipped);
    alertKpi(view, logId, "MsgJobs count kept", 50.0, shipped);
    alertKpi(view, logId, "MsgJobs late cases", -1.0, "{\"@type\":\"ProcessMiningSlaKpiDto\",\"duration\":10.0,"
        + "\"durationUnits\":\"DAYS\",\"isViolation\":true,\"slaConfig\":{\"@type\":\"ProcessMiningCaseDurationSlaKpiDto\"}}");
    alertKpi(view, logId, "MsgJobs sequence occurrences", -1.0, "{\"@type\":\"ProcessMiningCountKpiDto\",\"countOption\":"
        + "\"OCCURRENCE\",\"countConfigs\":[{\"@type\":\"ProcessMiningSequenceCountKpiDto\",\"fromActivity\":\"Check Credit\","
        + "\"toActivity\":\"Approve Order\",\"direct\":true}]}");
    alertKpi(view, logId, "MsgJobs late shipping", -1.0, "{\"@type\":\"ProcessMiningSlaKpiDto\",\"duration\":1.0,\"durationUnits\":"
        + "\"DAYS\",\"isViolation\":true,\"slaConfig\":{\"@type\":\"ProcessMiningActivitySlaKpiDto\",\"activity\":\"Ship Goods\"}}");

    // A count of 0 crosses the -1 thresholds but not the 50 threshold. The mail list therefore
    // names every -1 KPI and leaves out "count kept".
    String printed = resync(process);
    assertTrue(printed.contains("MAIL to=[maria] subject=Threshold Alert for MsgJobs count crossed"), printed);
    assertTrue(printed.contains("MsgJobs late cases in MsgJobs alerts has violated the alert threshold"), printed);
    assertTrue(printed.contains("kpiValue=0"), printed);
    assertTrue(printed.contains("Threshold Alert for MsgJobs sequence occurrences"), printed);
    assertTrue(!printed.contains("MsgJobs count kept"), printed);
    assertTrue(printed.contains("MsgJobs late shipping in MsgJobs alerts has violated the alert threshold"), printed);
    // the KPIs alerted for this period already: a second re-sync mails nothing
    assertTrue(!resync(process).contains("MAIL"));
  }

  @Test
  void aKpiAlertsOnItsThresholdWithAnEnabledAlertWhateverTheOtherThresholdsHold() {
    long process = saveProcess("MsgJobs thresholds", null, true, "");
    String logId = logId(process);
    long view = saveView(-1, "MsgJobs thresholds view", logId, null);
    // five thresholds without an enabled alert beside the one that alerts, so the set seldom holds that one first
    String enabled = threshold(-1.0, ENABLED_ALERT);
    alertKpi(view, logId, "MsgJobs credit time", String.join(",", Collections.nCopies(5, threshold(99.0, "{\"@type\":"
        + "\"ProcessMiningAlertDto\",\"enabled\":false}"))) + "," + enabled, "{\"@type\":\"ProcessMiningDurationKpiDto\","
        + "\"measureOption\":\"MEDIAN\",\"unitOption\":\"AUTOMATIC\",\"durationConfig\":{\"@type\":\"ProcessMiningActivityDurationKpiDto\","
        + "\"activity\":\"Check Credit\"}}");
    alertKpi(view, logId, "MsgJobs shipped", String.join(",", Collections.nCopies(5, threshold(99.0, ""))) + "," + enabled,
        "{\"@type\":\"ProcessMiningCountKpiDto\",\"countOption\":\"CASE\",\"countConfigs\":[{\"@type\":"
        + "\"ProcessMiningActivityCountKpiDto\",\"activity\":\"Ship Goods\"}]}");

    String printed = resync(process);
    assertTrue(printed.contains("thresholdDuration=-1,"), printed);
    assertTrue(printed.contains("Threshold Alert for MsgJobs shipped"), printed);
  }

  @Test
  void aProcessCreatedWithoutAScheduleSyncsNightlyAndAlerts() {
    // The process is made by a helper that sets no sync schedule. A DAILY schedule must still
    // exist afterwards.
    long process = MiningProcessJobsTest.create("MsgJobs unscheduled", MiningProcessJobsTest.FIELDS, "");
    String logId = logId(process);
    long allCases = json("phq_scopeOverview_getAllScopesForProcess [" + process + "]").getAsJsonArray().get(0)
        .getAsJsonObject().get("id").getAsLong();
    assertEquals("DAILY", json("phq_businessProcess_getSyncScheduleForMiningProcess [" + process + "]").getAsJsonObject()
        .get("frequency").getAsString());
    // The alerting KPI sits on the process's first scope, not on a view created here, so only the
    // process's own setup is exercised.
    alertKpi(allCases, logId, "MsgJobs unscheduled count", -1.0, "{\"@type\":\"ProcessMiningCountKpiDto\",\"countOption\":"
        + "\"CASE\",\"countConfigs\":[{\"@type\":\"ProcessMiningActivityCountKpiDto\",\"activity\":\"Ship Goods\"}]}");
    String printed = resync(process);
    assertTrue(printed.contains("Threshold Alert for MsgJobs unscheduled count"), printed);
  }
}
