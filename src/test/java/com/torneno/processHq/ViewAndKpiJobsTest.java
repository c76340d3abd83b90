package com.torneno.processHq;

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

/** The view, KPI and analysis-config jobs (J07, J08, J15-J17, J19-J22) on a process over the Order / Order Event record types. */
class ViewAndKpiJobsTest {
  static final String E = "b4e2d3c5-6f70-4b2c-9dae-1f203b4c5d02";
  static final String C = "a3f1c2d4-5e6f-4a1b-8c9d-0e1f2a3b4c01";
  static final String NAME = "VKJT Orders";
  static final String FG = "{\"@type\":\"ProcessMiningFilterGroup\",\"activityFilters\":[%s],\"baselineFilters\":[%s],"
      + "\"sequenceFilters\":[],\"durationFilters\":[]}";
  static final String CNT = "{\"@type\":\"ProcessMiningCountKpiDto\",\"countOption\":\"CASE\",\"countConfigs\":"
      + "[{\"@type\":\"ProcessMiningActivityCountKpiDto\",\"activity\":\"Ship Goods\"}]}";
  static final String DUR = "{\"@type\":\"ProcessMiningDurationKpiDto\",\"measureOption\":\"MEDIAN\",\"unitOption\":\"AUTOMATIC\","
      + "\"durationConfig\":{\"@type\":\"ProcessMiningActivityDurationKpiDto\",\"activity\":\"Check Credit\"}}";
  static final String SLA = "{\"@type\":\"ProcessMiningSlaKpiDto\",\"duration\":10.0,\"durationUnits\":\"DAYS\",\"isViolation\":true,"
      + "\"slaConfig\":{\"@type\":\"ProcessMiningCaseDurationSlaKpiDto\"}}";
  static final String STAT = "{\"@type\":\"ProcessMiningStatisticKpiDto\",\"measureOption\":\"AVERAGE\",\"unit\":\"USD\","
      + "\"statisticConfig\":{\"@type\":\"ProcessMiningNumericAttributeStatisticKpiDto\",\"attributeCategory\":\"amount\"}}";
  static final String SEQ = "{\"@type\":\"ProcessMiningCountKpiDto\",\"countOption\":\"OCCURRENCE\",\"countConfigs\":[{\"@type\":"
      + "\"ProcessMiningSequenceCountKpiDto\",\"fromActivity\":\"Create Order\",\"toActivity\":\"Check Credit\",\"direct\":true}]}";
  static int processId;
  static int defaultScope;
  static String logId;
  static String processUuid;

  static String run(String line) {
    return HostSupport.run(line);
  }

  static JsonElement json(String line) {
    String out = run(line);
    assertFalse(out.startsWith("ERROR"), line + " -> " + out);
    return JsonParser.parseString(out);
  }

  static JsonObject find(JsonArray array, String key, String value) {
    return StreamSupport.stream(array.spliterator(), false).map(JsonElement::getAsJsonObject)
        .filter(o -> value.equals(o.get(key).getAsString())).findFirst().orElse(null);
  }

  static String act(String activity) {
    return "{\"@type\":\"ProcessMiningActivityFilterDto\",\"activity\":\"" + activity
        + "\",\"inverted\":false,\"isEndpoint\":false,\"isStart\":false,\"createdTs\":1700000000000}";
  }

  static String attr(String name, String values) {
    return "{\"attributeName\":\"" + name + "\",\"values\":[" + values + "],\"operator\":\"IN\",\"createdTs\":1700000001000}";
  }

  static String scope(long id, String name, boolean pinned, String filterGroup) {
    return "{\"@type\":\"ProcessMiningScopeDto\",\"id\":" + id + ",\"logId\":\"" + logId + "\",\"name\":\"" + name
        + "\",\"invalid\":false,\"pinned\":" + pinned + ",\"baselineFilters\":" + filterGroup + "}";
  }

  static String kpi(long id, String name, String kpiType, String filterGroup) {
    return "{\"@type\":\"ProcessMiningCustomKpiDto\",\"id\":" + id + ",\"name\":\"" + name + "\",\"displayType\":[\"ABSOLUTE\"],"
        + "\"filterGroup\":" + filterGroup + ",\"isPinned\":true,\"subscribers\":[],\"thresholds\":[],\"kpiType\":" + kpiType
        + ",\"scope\":" + scope(defaultScope, "All Cases", true, String.format(FG, "", "")) + "}";
  }

  static int createKpi(String name, String kpiType, int scopeId) {
    String out = run("phq_createKpiWizard_createKpi [" + kpi(0, name, kpiType, String.format(FG, "", "")) + ", ["
        + scope(scopeId, "S", true, String.format(FG, "", "")) + "], \"" + logId + "\"]");
    assertTrue(out.startsWith("{\"success\":true"), out);
    return JsonParser.parseString(out).getAsJsonObject().get("value").getAsInt();
  }

  @BeforeAll
  static void createProcess() {
    run("as maria");
    String ref = "{\"@recordField\":\"%s\",\"recordType\":\"%s\"}";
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
    JsonObject config = json("phq_processAnalysis_getAnalysisConfigForProcess [" + processId + "]").getAsJsonObject();
    defaultScope = config.getAsJsonObject("defaultScope").get("id").getAsInt();
    logId = config.getAsJsonObject("defaultScope").get("logId").getAsString();
    processUuid = config.get("processUuid").getAsString();
  }

  @Test
  void j15j16ManagesAndReadsViews() {
    run("as maria");
    String filters = String.format(FG, act("Ship Goods"), attr("region", "\"East\""));
    assertEquals("true", run("phq_util_isScopeNameUnique [" + processId + ", \"VKJT East\"]"));
    JsonObject created = json("phq_scopeWizard_createOrUpdateScope [" + scope(0, "VKJT East", false, filters) + "]").getAsJsonObject();
    int id = created.get("scopeId").getAsInt();
    assertEquals(processUuid, created.get("miningProcessUuid").getAsString());
    assertEquals("false", run("phq_util_isScopeNameUnique [" + processId + ", \"VKJT East\"]"));

    JsonObject view = json("phq_scopeOverview_getScope [" + id + "]").getAsJsonObject();
    assertEquals("VKJT East", view.get("name").getAsString());
    JsonObject group = view.getAsJsonObject("baselineFilters");
    assertEquals("Ship Goods", group.getAsJsonArray("activityFilters").get(0).getAsJsonObject().get("activity").getAsString());
    assertEquals("[\"East\"]", group.getAsJsonArray("baselineFilters").get(0).getAsJsonObject().get("values").toString());
    assertEquals("null", run("phq_scopeOverview_getScope [987654]"));

    JsonArray all = json("phq_scopeOverview_getAllScopesForProcess [" + processId + "]").getAsJsonArray();
    assertFalse(find(all, "name", "VKJT East").get("pinned").getAsBoolean());
    JsonArray pinned = json("phq_scopeOverview_getPinnedScopesForProcess [" + processId + "]").getAsJsonArray();
    assertEquals(1, pinned.size());
    assertEquals(defaultScope, pinned.get(0).getAsJsonObject().get("id").getAsInt());
    JsonArray withFilters = json("phq_viewWizard_getAllViewsWithFiltersForProcess [" + processId + "]").getAsJsonArray();
    assertEquals(1, find(withFilters, "name", "VKJT East").getAsJsonObject("baselineFilters").getAsJsonArray("activityFilters").size());
    assertEquals("{\"uuid\":\"" + E + "\",\"doesRecordTypeExist\":true}",
        run("phq_scopeOverview_getRecordInfoFromMiningProcess [" + processId + ", true]"));
    assertEquals("{\"uuid\":\"" + C + "\",\"doesRecordTypeExist\":true}",
        run("phq_scopeOverview_getRecordInfoFromMiningProcess [" + processId + ", false]"));

    // a new view gets the default KPIs (the automation one only shows with an automation field)
    JsonArray kpis = json("phq_createKpiWizard_getKpisByScopeId [" + id + "]").getAsJsonArray();
    assertEquals(2, kpis.size());
    assertTrue(find(kpis, "name", "Average Case Duration").get("defaultKpi").getAsBoolean());

    String moved = String.format(FG, act("Send Invoice"), attr("region", "\"East\""));
    assertTrue(run("phq_scopeWizard_createOrUpdateScope [" + scope(id, "VKJT East 2", true, moved) + "]").contains("\"scopeId\":" + id));
    view = json("phq_scopeOverview_getScope [" + id + "]").getAsJsonObject();
    assertEquals("VKJT East 2", view.get("name").getAsString());
    assertTrue(view.get("pinned").getAsBoolean());
    assertTrue(view.toString().contains("Send Invoice") && !view.toString().contains("Ship Goods"));
    assertEquals("{\"success\":false,\"error\":\"Failed to persist mining scope\"}",
        run("phq_scopeWizard_createOrUpdateScope [" + scope(987654, "Gone", true, moved) + "]"));

    assertEquals("{\"success\":true}", run("phq_scopeOverview_deleteScope [" + id + "]"));
    assertEquals("null", run("phq_scopeOverview_getScope [" + id + "]"));
    assertEquals("[]", run("phq_createKpiWizard_getKpisByScopeId [" + id + "]"));
  }

  @Test
  void j15ComparesAndFixesViewContents() {
    run("as maria");
    String a = scope(0, "A", false, String.format(FG, act("Ship Goods") + "," + act("Check Credit"), attr("region", "\"East\",\"West\"")));
    String b = scope(0, "B", true, String.format(FG, act("Check Credit") + "," + act("Ship Goods"), attr("region", "\"West\",\"East\"")));
    String c = scope(0, "C", false, String.format(FG, act("Ship Goods") + "," + act("Check Credit"), attr("region", "\"East\"")));
    String d = scope(0, "D", false, String.format(FG, act("Ship Goods"), attr("region", "\"East\",\"West\"")));
    assertEquals("true", run("phq_scopeWizard_doScopesHaveSameContent [" + a + ", " + b + "]"));
    assertEquals("false", run("phq_scopeWizard_doScopesHaveSameContent [" + a + ", " + c + "]"));
    assertEquals("false", run("phq_scopeWizard_doScopesHaveSameContent [" + a + ", " + d + "]"));

    String bad = scope(0, "Bad", false, String.format(FG, act("Teleport") + "," + act("Ship Goods"),
        attr("region", "\"East\",\"Mars\"") + "," + attr("color", "\"red\"") + "," + attr("size", "\"XL\"")));
    JsonObject fixed = json("phq_scopeOverview_fixScope [[\"Teleport\"], [\"color\"], {\"region\":[\"Mars\"],\"size\":[\"XL\"]}, "
        + bad + "]").getAsJsonObject();
    JsonObject group = fixed.getAsJsonObject("baselineFilters");
    assertEquals(1, group.getAsJsonArray("activityFilters").size());
    JsonArray attrs = group.getAsJsonArray("baselineFilters");
    assertEquals(1, attrs.size());
    assertEquals("[\"East\"]", attrs.get(0).getAsJsonObject().get("values").toString());
    assertFalse(fixed.get("invalid").getAsBoolean());
  }

  @Test
  void j17FindsViewFiltersTheLogNoLongerHas() {
    run("as maria");
    String bad = String.format(FG, act("Teleport Goods") + "," + act("Ship Goods"),
        attr("region", "\"East\",\"Mars\"") + "," + attr("color", "\"red\""));
    int id = json("phq_scopeWizard_createOrUpdateScope [" + scope(0, "VKJT Odd", false, bad) + "]")
        .getAsJsonObject().get("scopeId").getAsInt();
    String line = "phq_viewPage_getInvalidScopeFilters [" + id + ", \"" + logId + "\"]";
    // allowed invalid views: only vanished attributes count
    assertEquals("{\"invalidActivities\":[],\"invalidAttributes\":[\"color\"],\"invalidAttributeValues\":{}}", run(line));
    assertEquals("{\"invalidActivities\":[],\"invalidAttributes\":[],\"invalidAttributeValues\":{}}",
        run("phq_viewPage_getInvalidScopeFilters [" + defaultScope + ", \"" + logId + "\"]"));
    assertTrue(run("phq_viewPage_getInvalidScopeFilters [987654, \"" + logId + "\"]").startsWith("ERROR"));
  }

  @Test
  void j19j20j21ManagesReadsAndSubscribesToKpis() {
    run("as maria");
    int count = createKpi("VKJT Shipped", CNT, defaultScope);
    int duration = createKpi("VKJT Credit Time", DUR, defaultScope);
    int sla = createKpi("VKJT Late", SLA, defaultScope);
    int stat = createKpi("VKJT Amount", STAT, defaultScope);
    assertTrue(run("phq_createKpiWizard_createKpi [" + kpi(0, "VKJT Shipped", CNT, String.format(FG, "", "")) + ", ["
        + scope(defaultScope, "All Cases", true, String.format(FG, "", "")) + "], \"" + logId + "\"]").startsWith("{\"success\":false"));

    JsonObject k = json("phq_getMiningKpiById [" + count + "]").getAsJsonObject();
    assertEquals("maria", k.get("createdBy").getAsString());
    assertEquals("Ship Goods", k.getAsJsonObject("kpiType").getAsJsonArray("countConfigs").get(0).getAsJsonObject()
        .get("activity").getAsString());
    assertEquals("Check Credit", json("phq_getMiningKpiById [" + duration + "]").getAsJsonObject().getAsJsonObject("kpiType")
        .getAsJsonObject("durationConfig").get("activity").getAsString());
    assertEquals(10.0, json("phq_getMiningKpiById [" + sla + "]").getAsJsonObject().getAsJsonObject("kpiType").get("duration").getAsDouble());
    assertEquals("amount", json("phq_getMiningKpiByName [\"VKJT Amount\", " + defaultScope + "]").getAsJsonObject()
        .getAsJsonObject("kpiType").getAsJsonObject("statisticConfig").get("attributeCategory").getAsString());
    assertEquals("null", run("phq_getMiningKpiByName [\"VKJT None\", " + defaultScope + "]"));
    assertEquals(stat, json("phq_getMiningKpiByName [\"VKJT Amount\", " + defaultScope + "]").getAsJsonObject().get("id").getAsInt());

    JsonObject withCases = json("phq_getKpisWithCasesByScopeId [" + defaultScope + ", null]").getAsJsonObject();
    JsonObject cases = withCases.getAsJsonObject("caseCountMap");
    assertEquals(9, cases.get(String.valueOf(count)).getAsInt());
    assertEquals(8, cases.get(String.valueOf(duration)).getAsInt());
    assertEquals(10, cases.get(String.valueOf(sla)).getAsInt());
    assertEquals(6, withCases.getAsJsonArray("kpiList").size());
    assertEquals(6, json("phq_createKpiWizard_getKpiCountGroupedByScope [" + processId + "]").getAsJsonObject()
        .get(String.valueOf(defaultScope)).getAsInt());
    assertEquals(6, StreamSupport.stream(json("phq_kpiTab_getKpisByProcessId [" + processId + "]").getAsJsonArray().spliterator(), false)
        .filter(e -> e.getAsJsonObject().getAsJsonObject("scope").get("id").getAsInt() == defaultScope).count());
    assertEquals("Average Case Duration", json("phq_getDefaultMiningKpiByType [\"AVERAGE_CASE_DURATION\", " + processId + "]")
        .getAsJsonObject().get("name").getAsString());
    assertEquals("null", run("phq_getDefaultMiningKpiByType [\"MEDIAN\", " + processId + "]"));

    assertEquals("{\"success\":true,\"value\":" + count + "}", run("phq_scopeOverview_updatePinnedReaction [" + count + ", false]"));
    JsonArray pinned = json("phq_scopeOverview_getPinnedKpisByScopeId [" + defaultScope + "]").getAsJsonArray();
    assertEquals(5, pinned.size());
    assertEquals(null, find(pinned, "name", "VKJT Shipped"));
    assertTrue(run("phq_getKpisWithCasesByScopeId [" + defaultScope + ", null, true]").indexOf("VKJT Shipped") < 0);

    assertEquals("{\"success\":true,\"value\":" + count + "}", run("phq_createKpiWizard_updateKpi [" + kpi(count, "VKJT Shipments", CNT,
        String.format(FG, "", "")) + ", [" + scope(defaultScope, "All Cases", true, String.format(FG, "", "")) + "], \"" + logId + "\"]"));
    assertEquals("VKJT Shipments", json("phq_getMiningKpiById [" + count + "]").getAsJsonObject().get("name").getAsString());

    assertEquals("{\"success\":true}", run("phq_viewPage_addKpiSubscriber [" + count + "]"));
    run("as tom");
    assertEquals("{\"success\":true}", run("phq_viewPage_addKpiSubscriber [" + count + "]"));
    run("as maria");
    assertEquals("[\"maria\",\"tom\"]", json("phq_getMiningKpiById [" + count + "]").getAsJsonObject().get("subscribers").toString());
    assertEquals("{\"success\":true}", run("phq_viewPage_removeKpiSubscriber [" + count + "]"));
    assertEquals("[\"tom\"]", json("phq_getMiningKpiById [" + count + "]").getAsJsonObject().get("subscribers").toString());
    assertEquals("{\"success\":false}", run("phq_viewPage_addKpiSubscriber [987654]"));

    assertEquals("{\"success\":true,\"value\":" + sla + "}", run("phq_scopeOverview_deleteKpi [" + sla + "]"));
    assertEquals("null", run("phq_getMiningKpiById [" + sla + "]"));
  }

  @Test
  void j19ComparesKpisAndFindsConflictingFilters() {
    run("as maria");
    String none = String.format(FG, "", "");
    String ship = String.format(FG, act("Ship Goods"), "");
    String line = "phq_createKpiWizard_doKpisHaveSameContent [%s, %s]";
    assertEquals("true", run(String.format(line, kpi(0, "One", CNT, none), kpi(7, "Two", CNT, none))));
    assertEquals("false", run(String.format(line, kpi(0, "One", CNT, none), kpi(0, "One", CNT, ship))));
    assertEquals("false", run(String.format(line, kpi(0, "One", CNT, none), kpi(0, "One", SEQ, none))));
    assertEquals("false", run(String.format(line, kpi(0, "One", CNT, none), kpi(0, "One", CNT.replace("CASE", "OCCURRENCE"), none))));

    String conflicts = "phq_createKpiWizard_getFiltersConflictingWithDefinition [%s]";
    assertEquals("{\"hasConflict\":true,\"filtersInConflict\":[{\"conflict\":[\"Ship Goods\"]}]}",
        run(String.format(conflicts, kpi(0, "One", CNT, ship))));
    assertEquals("{\"hasConflict\":false,\"filtersInConflict\":null}", run(String.format(conflicts, kpi(0, "One", CNT, none))));
    assertTrue(run(String.format(conflicts, kpi(0, "One", SEQ, String.format(FG, act("Check Credit"), ""))))
        .contains("\"hasConflict\":true"));
  }

  @Test
  void j22ComputesDashboardAndTrendData() {
    run("as maria");
    String pct = "phq_calculateCountPercentage [10, 60, 8, %s, 3, %s]";
    String none = String.format(FG, "", "");
    assertEquals("30.0", run(String.format(pct, kpi(0, "p", CNT, none), "null")));
    assertEquals("5.0", run(String.format(pct, kpi(0, "p", CNT.replace("CASE", "OCCURRENCE"), none), "null")));
    assertEquals("37.5", run(String.format(pct, kpi(0, "p", SEQ, none), "null")));
    assertEquals("30.0", run(String.format(pct, kpi(0, "p", SLA, none), "1")));
    String activitySla = SLA.replace("\"ProcessMiningCaseDurationSlaKpiDto\"", "\"ProcessMiningActivitySlaKpiDto\",\"activity\":\"Ship Goods\"");
    assertEquals("75.0", run(String.format(pct, kpi(0, "p", activitySla, none), "1")));
    assertTrue(run(String.format(pct, kpi(0, "p", DUR, none), "null")).startsWith("ERROR"));

    assertEquals("{\"seriesLabels\":[\"January 2024\",\"February 2024\",\"March 2024\",\"April 2024\",\"May 2024\"],"
            + "\"values\":[\"1.0\",\"0\",\"5.5\",\"0\",\"0\"]}",
        run("phq_fillInTrendDataGaps [[\"Jan 2024\",\"Mar 2024\",\"Mar 2024\"], [1.0, 2.0, 3.5], null, [\"May 2024\"], null, \"BY_MONTH\"]"));
    assertEquals("{\"seriesLabels\":[\"March 2024\",\"April 2024\"],\"values\":[\"2.0\",\"-\"]}",
        run("phq_fillInTrendDataGaps [[\"Jan 2024\",\"Mar 2024\"], [1.0, 2.0], [\"Mar 2024\",\"Apr 2024\"], null, \"-\", \"BY_MONTH\"]"));
    assertTrue(run("phq_fillInTrendDataGaps [[\"2024-01-01\"], [1.0], null, null, null, \"BY_DAY\"]").startsWith("ERROR"));
    assertEquals("{\"seriesLabels\":[\"a\",\"b\",\"c\"],\"values\":[6.0,0.0,5.0]}",
        run("phq_getSequenceTrendFromEventsAndCases [[\"a\",\"b\"], [4.0, 12.0], [\"a\",\"b\",\"c\"], [10.0, 10.0, 5.0]]"));

    assertEquals("{\"type\":\"followerFilter\",\"pre\":\"Create Order\",\"succ\":\"Check Credit\",\"direct\":true,\"inverted\":false}",
        run("phq_util_convertKpiToFilter [" + kpi(0, "f", SEQ, none) + "]"));
    assertEquals("{\"type\":\"activityFilter\",\"activity\":\"Check Credit\",\"inverted\":false}",
        run("phq_util_convertKpiToFilter [" + kpi(0, "f", DUR, none) + "]"));
    assertEquals("{}", run("phq_util_convertKpiToFilter [" + kpi(0, "f", SLA, none) + "]"));
    assertEquals("26.25", run("phq_util_approximateMedianOfMedians [[{\"median\":10,\"count\":2},{\"median\":20,\"count\":3},"
        + "{\"median\":30,\"count\":5}]]"));

    String dashboards = "phq_calculateMiningKpiDataForDashboards [{\"" + NAME + "\": 1}, \"case duration\"]";
    // at most one KPI of the process: the first match, in its first view
    JsonObject data = json(dashboards).getAsJsonObject();
    JsonArray shown = data.getAsJsonObject("kpisGroupedByScopeAndProcess").getAsJsonObject(NAME).getAsJsonArray("All Cases");
    assertEquals(1, shown.size());
    assertEquals("Average Case Duration", shown.get(0).getAsJsonObject().get("name").getAsString());
    assertEquals(processId, data.getAsJsonObject("processNameToId").get(NAME).getAsInt());
  }

  @Test
  void j07CreatesAnAnalysisConfigWithoutAnId() {
    int id = MiningProcessJobsTest.create("VKJT New Config", MiningProcessJobsTest.FIELDS, "");
    JsonObject config = json("phq_processAnalysis_getAnalysisConfigForProcess [" + id + "]").getAsJsonObject();
    JsonObject view = config.getAsJsonObject("defaultScope");
    assertEquals("{\"success\":true}", run("phq_businessProcess_createOrUpdateAnalysisConfig [{\"@type\":\"ProcessMiningAnalysisConfigDto\","
        + "\"id\":null,\"currency\":\"EUR\",\"processUuid\":\"" + config.get("processUuid").getAsString() + "\",\"defaultScope\":"
        + "{\"@type\":\"ProcessMiningScopeDto\",\"id\":" + view.get("id") + ",\"logId\":\"" + view.get("logId").getAsString()
        + "\",\"name\":\"All Cases\",\"invalid\":false,\"pinned\":true,\"baselineFilters\":" + String.format(FG, "", "") + "}}]"));
  }

  @Test
  void j07j08SavesAnalysisAndErrorConfigs() {
    run("as maria");
    JsonObject config = json("phq_processAnalysis_getAnalysisConfigForProcess [" + processId + "]").getAsJsonObject();
    int id = config.get("id").getAsInt();
    assertEquals("USD", config.get("currency").getAsString());
    assertEquals("null", run("phq_processAnalysis_getAnalysisConfigForProcess [987654]"));
    assertEquals("{\"success\":true}", run("phq_businessProcess_createOrUpdateAnalysisConfig [{\"@type\":\"ProcessMiningAnalysisConfigDto\","
        + "\"id\":" + id + ",\"currency\":\"EUR\",\"processUuid\":\"" + processUuid + "\",\"defaultScope\":"
        + scope(defaultScope, "All Cases", true, String.format(FG, "", "")) + "}]"));
    assertEquals("EUR", json("phq_processAnalysis_getAnalysisConfigForProcess [" + processId + "]").getAsJsonObject()
        .get("currency").getAsString());
    assertEquals("{\"success\":false,\"error\":\"Null processAnalysisConfig provided\"}",
        run("phq_businessProcess_createOrUpdateAnalysisConfig [null]"));

    String err = "{\"@type\":\"ProcessMiningAnalysisErrorConfigDto\",\"analysisConfigId\":" + id + ",\"configType\":\"%s\","
        + "\"predecessor\":\"%s\",\"successors\":[%s]}";
    String succ = "{\"@type\":\"ProcessMiningAnalysisErrorConfigSuccessorDto\",\"successor\":\"%s\"}";
    assertEquals("{\"success\":true}", run("phq_processAnalysis_upsertMiningAnalysisErrorConfig [" + id + ", ["
        + String.format(err, "SPECIFIC_ACTIVITIES", "Check Credit", String.format(succ, "Rework Order") + "," + String.format(succ, "Reject Order"))
        + "," + String.format(err, "NO_REPEAT", "Ship Goods", "") + "]]"));
    JsonArray configs = json("phq_execDashboard_getErrorConfigsbyAnalysisConfigId [" + id + "]").getAsJsonArray();
    assertEquals(2, configs.size());
    assertEquals(2, find(configs, "predecessor", "Check Credit").getAsJsonArray("successors").size());
    assertEquals("{\"success\":true}", run("phq_processAnalysis_upsertMiningAnalysisErrorConfig [" + id + ", ["
        + String.format(err, "ANY_ACTIVITY", "Send Invoice", "") + "]]"));
    configs = json("phq_execDashboard_getErrorConfigsbyAnalysisConfigId [" + id + "]").getAsJsonArray();
    assertEquals(1, configs.size());
    assertEquals("ANY_ACTIVITY", configs.get(0).getAsJsonObject().get("configType").getAsString());
    assertTrue(run("phq_processAnalysis_upsertMiningAnalysisErrorConfig [" + id + ", [" + String.format(err, "REWORK", "x", "")
        + "]]").contains("\"success\":false"));
  }
}
