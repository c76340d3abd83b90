/*
 * Creates one mining process over an event and a case record type in createProcess, then tests the
 * view, KPI, subscriber, dashboard and analysis-config jobs against it through HostSupport. The
 * static fields set there (processId, defaultScope, logId, processUuid) feed the JSON builders
 * scope and kpi, so those helpers only work once createProcess has run. Each test first picks its
 * acting user with an "as" command, creates its own uniquely named views or KPIs, and checks
 * results by parsing JSON and locating objects by field with find. The upper-case constants are
 * JSON templates; FG and ERR are filled with String.format.
 */
package com.torneno.processHq;

import static com.torneno.processHq.HostSupport.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.stream.StreamSupport;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The view, KPI and analysis-config jobs on a process over the Order / Order Event record types. */
class ViewAndKpiJobsTest {
  /**
   * Record type UUIDs: E is the event type (fields prefixed f0e2) and C the case type (fields
   * prefixed f0c1) in createProcess.
   */
  static final String E = "b4e2d3c5-6f70-4b2c-9dae-1f203b4c5d02";
  static final String C = "a3f1c2d4-5e6f-4a1b-8c9d-0e1f2a3b4c01";
  static final String NAME = "VKJT Orders";
  /**
   * The first %s takes activity filters and the second takes attribute (baseline) filters;
   * sequence and duration filters are always empty.
   */
  static final String FG = "{\"@type\":\"ProcessMiningFilterGroup\",\"activityFilters\":[%s],\"baselineFilters\":[%s],"
      + "\"sequenceFilters\":[],\"durationFilters\":[]}";
  /**
   * Counts cases that contain the Ship Goods activity.
   */
  static final String CNT = "{\"@type\":\"ProcessMiningCountKpiDto\",\"countOption\":\"CASE\",\"countConfigs\":"
      + "[{\"@type\":\"ProcessMiningActivityCountKpiDto\",\"activity\":\"Ship Goods\"}]}";
  static final String DUR = "{\"@type\":\"ProcessMiningDurationKpiDto\",\"measureOption\":\"MEDIAN\",\"unitOption\":\"AUTOMATIC\","
      + "\"durationConfig\":{\"@type\":\"ProcessMiningActivityDurationKpiDto\",\"activity\":\"Check Credit\"}}";
  static final String SLA = "{\"@type\":\"ProcessMiningSlaKpiDto\",\"duration\":10.0,\"durationUnits\":\"DAYS\",\"isViolation\":true,"
      + "\"slaConfig\":{\"@type\":\"ProcessMiningCaseDurationSlaKpiDto\"}}";
  static final String STAT = "{\"@type\":\"ProcessMiningStatisticKpiDto\",\"measureOption\":\"AVERAGE\",\"unit\":\"USD\","
      + "\"statisticConfig\":{\"@type\":\"ProcessMiningNumericAttributeStatisticKpiDto\",\"attributeCategory\":\"amount\"}}";
  /**
   * A directly-follows count from Create Order to Check Credit, which convertKpiToFilter turns
   * into a follower filter.
   */
  static final String SEQ = "{\"@type\":\"ProcessMiningCountKpiDto\",\"countOption\":\"OCCURRENCE\",\"countConfigs\":[{\"@type\":"
      + "\"ProcessMiningSequenceCountKpiDto\",\"fromActivity\":\"Create Order\",\"toActivity\":\"Check Credit\",\"direct\":true}]}";
  /**
   * Placeholders in order: analysis config id, config type, predecessor activity, and the
   * successor objects as a JSON fragment.
   */
  static final String ERR = "{\"@type\":\"ProcessMiningAnalysisErrorConfigDto\",\"analysisConfigId\":%d,\"configType\":\"%s\","
      + "\"predecessor\":\"%s\",\"successors\":[%s]}";
  /**
   * Zero or null until createProcess fills them.
   */
  static int processId;
  static int defaultScope;
  static String logId;
  static String processUuid;

  static String run(String line) {
    return HostSupport.run(line);
  }

  /**
   * Returns the first object whose key holds the value, or null. An element without the key makes
   * the lookup throw.
   */
  static JsonObject find(JsonArray array, String key, String value) {
    return StreamSupport.stream(array.spliterator(), false).map(JsonElement::getAsJsonObject)
        .filter(o -> value.equals(o.get(key).getAsString())).findFirst().orElse(null);
  }

  static String act(String activity) {
    // createdTs is epoch milliseconds, and all three flags are false.
    return "{\"@type\":\"ProcessMiningActivityFilterDto\",\"activity\":\"" + activity
        + "\",\"inverted\":false,\"isEndpoint\":false,\"isStart\":false,\"createdTs\":1700000000000}";
  }

  /**
   * values must already be a quoted JSON list body, such as "\"East\",\"Mars\"".
   */
  static String attr(String name, String values) {
    return "{\"attributeName\":\"" + name + "\",\"values\":[" + values + "],\"operator\":\"IN\",\"createdTs\":1700000001000}";
  }

  /**
   * Reads the static logId, so it is only valid after createProcess. filterGroup must be a
   * complete FG object.
   */
  static String scope(long id, String name, boolean pinned, String filterGroup) {
    return "{\"@type\":\"ProcessMiningScopeDto\",\"id\":" + id + ",\"logId\":\"" + logId + "\",\"name\":\"" + name
        + "\",\"invalid\":false,\"pinned\":" + pinned + ",\"baselineFilters\":" + filterGroup + "}";
  }

  /**
   * The KPI's own scope always names the default view. Id 0 is used for a new KPI.
   */
  static String kpi(long id, String name, String kpiType, String filterGroup) {
    return "{\"@type\":\"ProcessMiningCustomKpiDto\",\"id\":" + id + ",\"name\":\"" + name + "\",\"displayType\":[\"ABSOLUTE\"],"
        + "\"filterGroup\":" + filterGroup + ",\"isPinned\":true,\"subscribers\":[],\"thresholds\":[],\"kpiType\":" + kpiType
        + ",\"scope\":" + scope(defaultScope, "All Cases", true, String.format(FG, "", "")) + "}";
  }

  static int createKpi(String name, String kpiType, int scopeId) {
    // The view the KPI belongs to comes from the scope list argument; readsKpis relies on this to
    // put a KPI in its own view.
    String out = run("phq_createKpiWizard_createKpi [" + kpi(0, name, kpiType, String.format(FG, "", "")) + ", ["
        + scope(scopeId, "S", true, String.format(FG, "", "")) + "], \"" + logId + "\"]");
    assertTrue(out.startsWith("{\"success\":true"), out);
    return JsonParser.parseString(out).getAsJsonObject().get("value").getAsInt();
  }

  static int createView(String name, String filterGroup) {
    // Id 0 makes the call create a new view, and the returned scopeId identifies it.
    return json("phq_scopeWizard_createOrUpdateScope [" + scope(0, name, false, filterGroup) + "]").getAsJsonObject().get("scopeId")
        .getAsInt();
  }

  /** Creates the process once, for this class and ViewAndKpiRulesTest. */
  @BeforeAll
  static void createProcess() {
    // A second call returns early, so the process is created once and its ids are reused.
    if (processId != 0) {
      return;
    }
    // The process is created as maria. The role map makes maria an analyst and tom a viewer, which
    // subscribesToKpiAlerts relies on.
    run("as maria");
    String ref = "{\"@recordField\":\"%s\",\"recordType\":\"%s\"}";
    // orderId and id are both mapped as CASE_ID to link events to cases. activity is the ACTION,
    // timestamp is COMPLETE, region is categorical and amount is numeric.
    String out = run("phq_businessProcess_createOrUpdateMiningProcess [{\"eventRecordTypeUuid\":\"" + E + "\",\"caseRecordTypeUuid\":\""
        + C + "\",\"businessProcessName\":\"" + NAME + "\",\"businessProcessDescription\":\"views and KPIs\",\"fieldReferences\":["
        + String.join(",", String.format(ref, "f0e2-orderId", E), String.format(ref, "f0e2-activity", E),
        String.format(ref, "f0e2-timestamp", E), String.format(ref, "f0c1-id", C), String.format(ref, "f0c1-region", C),
        String.format(ref, "f0c1-amount", C)) + "],\"fieldPathToSemanticOverrideMap\":{\"f0e2-orderId\":\"CASE_ID\","
        + "\"f0e2-activity\":\"ACTION\",\"f0e2-timestamp\":\"COMPLETE\",\"f0c1-id\":\"CASE_ID\",\"f0c1-region\":"
        + "\"CATEGORIAL_ATTRIBUTE\",\"f0c1-amount\":\"NUMERIC_ATTRIBUTE\"},\"roleMapEntriesForCreate\":[{\"roleName\":"
        + "\"mining_process_analyst\",\"userOrGroup\":{\"@user\":\"maria\"}},{\"roleName\":\"mining_process_viewer\","
        + "\"userOrGroup\":{\"@user\":\"tom\"}}],\"miningProcessIdToUpdateOrNull\":null,\"isForAnalystEnhanceMode\":false,"
        + "\"caseFilters\":\"\",\"eventFilters\":\"\"}]");
    assertTrue(out.startsWith("{\"success\":true"), out);
    processId = JsonParser.parseString(out).getAsJsonObject().get("miningProcessId").getAsInt();
    // The default view and its log id come from the analysis config, not from the create response.
    JsonObject config = json("phq_processAnalysis_getAnalysisConfigForProcess [" + processId + "]").getAsJsonObject();
    defaultScope = config.getAsJsonObject("defaultScope").get("id").getAsInt();
    logId = config.getAsJsonObject("defaultScope").get("logId").getAsString();
    processUuid = config.get("processUuid").getAsString();
  }

  @Test
  void managesViews() {
    run("as maria");
    String filters = String.format(FG, act("Ship Goods"), attr("region", "\"East\""));
    // A new view gets the default KPIs; Average Case Duration is flagged defaultKpi.
    JsonObject created = json("phq_scopeWizard_createOrUpdateScope [" + scope(0, "VKJT East", false, filters) + "]").getAsJsonObject();
    int id = created.get("scopeId").getAsInt();
    assertEquals(processUuid, created.get("miningProcessUuid").getAsString());
    JsonArray kpis = json("phq_createKpiWizard_getKpisByScopeId [" + id + "]").getAsJsonArray();
    assertTrue(find(kpis, "name", "Average Case Duration").get("defaultKpi").getAsBoolean());

    String moved = String.format(FG, act("Send Invoice"), attr("region", "\"East\""));
    // Passing the existing id updates the view in place: the name, pinned flag and activity filter
    // are replaced.
    assertTrue(run("phq_scopeWizard_createOrUpdateScope [" + scope(id, "VKJT East 2", true, moved) + "]").contains("\"scopeId\":" + id));
    JsonObject view = json("phq_scopeOverview_getScope [" + id + "]").getAsJsonObject();
    assertEquals("VKJT East 2", view.get("name").getAsString());
    assertTrue(view.get("pinned").getAsBoolean());
    assertTrue(view.toString().contains("Send Invoice") && !view.toString().contains("Ship Goods"));

    // Deleting a view also removes its KPIs.
    assertEquals("{\"success\":true}", run("phq_scopeOverview_deleteScope [" + id + "]"));
    assertEquals("null", run("phq_scopeOverview_getScope [" + id + "]"));
    assertEquals("[]", run("phq_createKpiWizard_getKpisByScopeId [" + id + "]"));
  }

  @Test
  void readsViews() {
    run("as maria");
    int id = createView("VKJT West", String.format(FG, act("Ship Goods"), attr("region", "\"West\"")));
    JsonObject view = json("phq_scopeOverview_getScope [" + id + "]").getAsJsonObject();
    assertEquals("VKJT West", view.get("name").getAsString());
    JsonObject group = view.getAsJsonObject("baselineFilters");
    assertEquals("Ship Goods", group.getAsJsonArray("activityFilters").get(0).getAsJsonObject().get("activity").getAsString());
    assertEquals("[\"West\"]", group.getAsJsonArray("baselineFilters").get(0).getAsJsonObject().get("values").toString());

    JsonArray all = json("phq_scopeOverview_getAllScopesForProcess [" + processId + "]").getAsJsonArray();
    assertFalse(find(all, "name", "VKJT West").get("pinned").getAsBoolean());
    JsonArray pinned = json("phq_scopeOverview_getPinnedScopesForProcess [" + processId + "]").getAsJsonArray();
    // Only the default view is pinned: createView saves views unpinned, and the view managesViews
    // pins is deleted before that test ends.
    assertEquals(1, pinned.size());
    assertEquals(defaultScope, pinned.get(0).getAsJsonObject().get("id").getAsInt());
    JsonArray withFilters = json("phq_viewWizard_getAllViewsWithFiltersForProcess [" + processId + "]").getAsJsonArray();
    assertEquals(1, find(withFilters, "name", "VKJT West").getAsJsonObject("baselineFilters").getAsJsonArray("activityFilters").size());
  }

  @Test
  void findsViewFiltersTheLogNoLongerHas() {
    run("as maria");
    int id = createView("VKJT Odd", String.format(FG, act("Teleport Goods") + "," + act("Ship Goods"),
        attr("region", "\"East\",\"Mars\"") + "," + attr("color", "\"red\"")));
    // allowed invalid views: only vanished attributes count
    assertEquals("{\"invalidActivities\":[],\"invalidAttributes\":[\"color\"],\"invalidAttributeValues\":{}}",
        run("phq_viewPage_getInvalidScopeFilters [" + id + ", \"" + logId + "\"]"));
  }

  @Test
  void managesKpis() {
    run("as maria");
    // Update, unpin and delete each return the KPI id in the value field.
    int id = createKpi("VKJT Shipped", CNT, defaultScope);
    assertEquals("{\"success\":true,\"value\":" + id + "}", run("phq_createKpiWizard_updateKpi [" + kpi(id, "VKJT Shipments", CNT,
        String.format(FG, "", "")) + ", [" + scope(defaultScope, "All Cases", true, String.format(FG, "", "")) + "], \"" + logId + "\"]"));
    assertEquals("VKJT Shipments", json("phq_getMiningKpiById [" + id + "]").getAsJsonObject().get("name").getAsString());

    assertEquals("{\"success\":true,\"value\":" + id + "}", run("phq_scopeOverview_updatePinnedReaction [" + id + ", false]"));
    JsonArray pinned = json("phq_scopeOverview_getPinnedKpisByScopeId [" + defaultScope + "]").getAsJsonArray();
    assertEquals(null, find(pinned, "name", "VKJT Shipments"));
    assertTrue(find(pinned, "name", "Average Case Duration") != null);
    // With true as the third argument, the unpinned KPI is not listed.
    assertTrue(run("phq_getKpisWithCasesByScopeId [" + defaultScope + ", null, true]").indexOf("VKJT Shipments") < 0);

    assertEquals("{\"success\":true,\"value\":" + id + "}", run("phq_scopeOverview_deleteKpi [" + id + "]"));
    assertEquals("null", run("phq_getMiningKpiById [" + id + "]"));
  }

  @Test
  void readsKpis() {
    run("as maria");
    int view = createView("VKJT KPI Reads", String.format(FG, "", ""));
    int id = createKpi("VKJT Shipped Orders", CNT, view);
    JsonObject k = json("phq_getMiningKpiById [" + id + "]").getAsJsonObject();
    // The creator is the user who ran the create command.
    assertEquals("maria", k.get("createdBy").getAsString());
    assertEquals("Ship Goods", k.getAsJsonObject("kpiType").getAsJsonArray("countConfigs").get(0).getAsJsonObject()
        .get("activity").getAsString());
    assertEquals(id, json("phq_getMiningKpiByName [\"VKJT Shipped Orders\", " + view + "]").getAsJsonObject().get("id").getAsInt());

    // the view's two default KPIs and the new one
    JsonObject withCases = json("phq_getKpisWithCasesByScopeId [" + view + ", null]").getAsJsonObject();
    // With no view filters, nine cases contain Ship Goods.
    assertEquals(9, withCases.getAsJsonObject("caseCountMap").get(String.valueOf(id)).getAsInt());
    assertEquals(3, withCases.getAsJsonArray("kpiList").size());
    // The KPI count per view and the KPIs by process both agree on three for this view.
    assertEquals(3, json("phq_createKpiWizard_getKpiCountGroupedByScope [" + processId + "]").getAsJsonObject()
        .get(String.valueOf(view)).getAsInt());
    assertEquals(3, StreamSupport.stream(json("phq_kpiTab_getKpisByProcessId [" + processId + "]").getAsJsonArray().spliterator(), false)
        .filter(e -> e.getAsJsonObject().getAsJsonObject("scope").get("id").getAsInt() == view).count());
    assertEquals("Average Case Duration", json("phq_getDefaultMiningKpiByType [\"AVERAGE_CASE_DURATION\", " + processId + "]")
        .getAsJsonObject().get("name").getAsString());
  }

  @Test
  void subscribesToKpiAlerts() {
    run("as maria");
    int id = createKpi("VKJT Watched", CNT, defaultScope);
    // Each call adds the current user only, so the list shows maria, then tom. Removing as maria
    // leaves tom.
    assertEquals("{\"success\":true}", run("phq_viewPage_addKpiSubscriber [" + id + "]"));
    run("as tom");
    assertEquals("{\"success\":true}", run("phq_viewPage_addKpiSubscriber [" + id + "]"));
    run("as maria");
    assertEquals("[\"maria\",\"tom\"]", json("phq_getMiningKpiById [" + id + "]").getAsJsonObject().get("subscribers").toString());
    assertEquals("{\"success\":true}", run("phq_viewPage_removeKpiSubscriber [" + id + "]"));
    assertEquals("[\"tom\"]", json("phq_getMiningKpiById [" + id + "]").getAsJsonObject().get("subscribers").toString());
  }

  @Test
  void computesDashboardAndTrendData() {
    run("as maria");
    String none = String.format(FG, "", "");
    assertEquals("30.0", run("phq_calculateCountPercentage [10, 60, 8, " + kpi(0, "p", CNT, none) + ", 3, null]"));
    // Months from January to the May end point are filled in. The two March values are summed (2.0
    // + 3.5 = 5.5), and missing months get "0". Labels are expanded to full month names.
    assertEquals("{\"seriesLabels\":[\"January 2024\",\"February 2024\",\"March 2024\",\"April 2024\",\"May 2024\"],"
            + "\"values\":[\"1.0\",\"0\",\"5.5\",\"0\",\"0\"]}",
        run("phq_fillInTrendDataGaps [[\"Jan 2024\",\"Mar 2024\",\"Mar 2024\"], [1.0, 2.0, 3.5], null, [\"May 2024\"], null, \"BY_MONTH\"]"));
    // The value is cases minus events, never below zero. a gives 10 - 4 = 6. b would be 10 - 12,
    // so it comes back 0.0. c has no event entry and keeps 5.
    assertEquals("{\"seriesLabels\":[\"a\",\"b\",\"c\"],\"values\":[6.0,0.0,5.0]}",
        run("phq_getSequenceTrendFromEventsAndCases [[\"a\",\"b\"], [4.0, 12.0], [\"a\",\"b\",\"c\"], [10.0, 10.0, 5.0]]"));
    assertEquals("{\"type\":\"followerFilter\",\"pre\":\"Create Order\",\"succ\":\"Check Credit\",\"direct\":true,\"inverted\":false}",
        run("phq_util_convertKpiToFilter [" + kpi(0, "f", SEQ, none) + "]"));
    assertEquals("26.25", run("phq_util_approximateMedianOfMedians [[{\"median\":10,\"count\":2},{\"median\":20,\"count\":3},"
        + "{\"median\":30,\"count\":5}]]"));

    // at most one KPI of the process: the first match, in its first view
    JsonObject data = json("phq_calculateMiningKpiDataForDashboards [{\"" + NAME + "\": 1}, \"case duration\"]").getAsJsonObject();
    // The map argument has process names as keys, and the search text matches Average Case
    // Duration, the first KPI found.
    JsonArray shown = data.getAsJsonObject("kpisGroupedByScopeAndProcess").getAsJsonObject(NAME).getAsJsonArray("All Cases");
    assertEquals(1, shown.size());
    assertEquals("Average Case Duration", shown.get(0).getAsJsonObject().get("name").getAsString());
    assertEquals(processId, data.getAsJsonObject("processNameToId").get(NAME).getAsInt());
  }

  @Test
  void savesAnAnalysisConfig() {
    run("as maria");
    JsonObject config = json("phq_processAnalysis_getAnalysisConfigForProcess [" + processId + "]").getAsJsonObject();
    // The currency starts as USD. The update sends the whole config with the same id and EUR,
    // which is then read back.
    assertEquals("USD", config.get("currency").getAsString());
    assertEquals("{\"success\":true}", run("phq_businessProcess_createOrUpdateAnalysisConfig [{\"@type\":\"ProcessMiningAnalysisConfigDto\","
        + "\"id\":" + config.get("id") + ",\"currency\":\"EUR\",\"processUuid\":\"" + processUuid + "\",\"defaultScope\":"
        + scope(defaultScope, "All Cases", true, String.format(FG, "", "")) + "}]"));
    assertEquals("EUR", json("phq_processAnalysis_getAnalysisConfigForProcess [" + processId + "]").getAsJsonObject()
        .get("currency").getAsString());
  }

  @Test
  void savesErrorConfigs() {
    run("as maria");
    int id = json("phq_processAnalysis_getAnalysisConfigForProcess [" + processId + "]").getAsJsonObject().get("id").getAsInt();
    String succ = "{\"@type\":\"ProcessMiningAnalysisErrorConfigSuccessorDto\",\"successor\":\"%s\"}";
    // Two configs are saved: SPECIFIC_ACTIVITIES with two successors, and NO_REPEAT with none.
    assertEquals("{\"success\":true}", run("phq_processAnalysis_upsertMiningAnalysisErrorConfig [" + id + ", ["
        + String.format(ERR, id, "SPECIFIC_ACTIVITIES", "Check Credit", String.format(succ, "Rework Order") + ","
        + String.format(succ, "Reject Order")) + "," + String.format(ERR, id, "NO_REPEAT", "Ship Goods", "") + "]]"));
    JsonArray configs = json("phq_execDashboard_getErrorConfigsbyAnalysisConfigId [" + id + "]").getAsJsonArray();
    assertEquals(2, configs.size());
    assertEquals(2, find(configs, "predecessor", "Check Credit").getAsJsonArray("successors").size());
    // saving again replaces the configs
    assertEquals("{\"success\":true}", run("phq_processAnalysis_upsertMiningAnalysisErrorConfig [" + id + ", ["
        + String.format(ERR, id, "ANY_ACTIVITY", "Send Invoice", "") + "]]"));
    configs = json("phq_execDashboard_getErrorConfigsbyAnalysisConfigId [" + id + "]").getAsJsonArray();
    // The second save of a single ANY_ACTIVITY config leaves only that one.
    assertEquals(1, configs.size());
    assertEquals("ANY_ACTIVITY", configs.get(0).getAsJsonObject().get("configType").getAsString());
  }
}
