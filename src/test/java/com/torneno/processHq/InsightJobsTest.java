/*
 * Exercises the insight, investigation, comment and Copilot jobs on a process this class creates
 * once, as the analyst, in @BeforeAll. That setup finds the Average Case Duration KPI and keeps
 * its log id, KPI id, scope id and a typed JSON copy, which every test uses. Fixed findings and a
 * fixed savings setup are spliced into insight JSON by insight(), after the line breaks of the
 * text blocks are removed. @BeforeEach switches back to the analyst, because some tests end as the
 * viewer.
 */
package com.torneno.processHq;

import static com.torneno.processHq.HostSupport.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The insight, investigation, comment and Copilot jobs, on a process of this class's own. */
class InsightJobsTest {
  /**
   * Creates the process from an event and a case record type. Each field gets a semantic role, and
   * the analyst gets the mining process analyst role.
   */
  private static final String CREATE = """
      phq_businessProcess_createOrUpdateMiningProcess [{"eventRecordTypeUuid":"b4e2d3c5-6f70-4b2c-9dae-1f203b4c5d02","caseRecordTypeUuid":"a3f1c2d4-5e6f-4a1b-8c9d-0e1f2a3b4c01","businessProcessName":"InsightJobsTest OTC","businessProcessDescription":"Orders from creation to payment","fieldReferences":[{"@recordField":"f0e2-orderId","recordType":"b4e2d3c5-6f70-4b2c-9dae-1f203b4c5d02"},{"@recordField":"f0e2-activity","recordType":"b4e2d3c5-6f70-4b2c-9dae-1f203b4c5d02"},{"@recordField":"f0e2-timestamp","recordType":"b4e2d3c5-6f70-4b2c-9dae-1f203b4c5d02"},{"@recordField":"f0e2-performedBy","recordType":"b4e2d3c5-6f70-4b2c-9dae-1f203b4c5d02"},{"@recordField":"f0c1-id","recordType":"a3f1c2d4-5e6f-4a1b-8c9d-0e1f2a3b4c01"},{"@recordField":"f0c1-region","recordType":"a3f1c2d4-5e6f-4a1b-8c9d-0e1f2a3b4c01"},{"@recordField":"f0c1-amount","recordType":"a3f1c2d4-5e6f-4a1b-8c9d-0e1f2a3b4c01"}],"fieldPathToSemanticOverrideMap":{"f0e2-orderId":"CASE_ID","f0e2-activity":"ACTION","f0e2-timestamp":"COMPLETE","f0e2-performedBy":"EVENT_USER","f0c1-id":"CASE_ID","f0c1-region":"CATEGORIAL_ATTRIBUTE","f0c1-amount":"NUMERIC_ATTRIBUTE"},"miningProcessIdToUpdateOrNull":null,"caseFilters":"","eventFilters":"","isForAnalystEnhanceMode":false,"roleMapEntriesForCreate":[{"roleName":"mining_process_analyst","userOrGroup":{"@user":"maria"}}]}]""";
  /**
   * Impact and metric values are milliseconds. 3 cases and an impact of 120000000 give 40000000 ms
   * per case, shown as "adds 11h 6m" in the findings text.
   */
  private static final String EAST = """
      {"@type":"ProcessMiningInsightFindingDto","orderIndex":0,"snapshotCount":3,"snapshotImpact":"120000000",
      "snapshotMetric":"1352520000","finding":{"@type":"CategoricalAttributeFindingDto","attributeName":"region","attributeValue":"East"}}""";
  /**
   * 8 cases and an impact of 28000000 give 3500000 ms per case, shown as "adds 58m 20s".
   */
  private static final String CREDIT = """
      {"@type":"ProcessMiningInsightFindingDto","orderIndex":1,"snapshotCount":8,"snapshotImpact":"28000000",
      "snapshotMetric":"196650000","finding":{"@type":"ActivityFindingDto","activityName":"Check Credit","numOccurrences":8}}""";
  /**
   * 50% of the impact over a year in days. No comparison basis is set.
   */
  private static final String SAVINGS = """
      {"@type":"ProcessMiningPotentialSavingsCfgDto","potentialPercentage":50.0,"snapshotSavings":3600000.0,
      "savingsTimeframe":"YEAR","unit":"DAYS"}""";
  private static final String VIEW_FILTERS = """
      {"@type":"ProcessMiningFilterGroup","analysisTimePeriod":"ALL_TIME","compareToFunction":"AVERAGE"}""";

  private static String logId;
  private static long kpiId;
  private static long scopeId;
  private static long processId;
  /** The average case duration KPI as a typed value. */
  private static String kpi;

  @BeforeAll
  static void createProcess() {
    run("as maria");
    processId = json(CREATE).getAsJsonObject().get("miningProcessId").getAsLong();
    for (JsonElement e : json("phq_kpiTab_getKpisByProcessId [" + processId + "]").getAsJsonArray()) {
      JsonObject k = e.getAsJsonObject();
      if (k.get("name").getAsString().equals("Average Case Duration")) {
        logId = k.get("logId").getAsString();
        kpiId = k.get("id").getAsLong();
        scopeId = k.getAsJsonObject("scope").get("id").getAsLong();
        // Adds the type tags that a typed argument needs and drops the timestamp keys, so the KPI
        // read here can be passed back into calls.
        k.addProperty("@type", "ProcessMiningCustomKpiDto");
        k.getAsJsonObject("kpiType").addProperty("@type", "ProcessMiningDurationKpiDto");
        k.keySet().removeIf(key -> key.endsWith("Ts"));
        k.getAsJsonObject("scope").remove("modifiedTs");
        kpi = k.toString();
      }
    }
  }

  @BeforeEach
  void asAnalyst() {
    run("as maria");
  }

  private static String run(String line) {
    // The text blocks contain line breaks, which are removed so that each command stays on one
    // line.
    return HostSupport.run(line.replace("\n", ""));
  }

  private static String insight(String name, String findings) {
    // Has no id, so it describes a new insight. updateInsight needs the id and collab group id
    // added.
    return ("{\"@type\":\"ProcessMiningInsightDto\",\"name\":\"" + name + "\",\"notes\":\"n\",\"miningKpiId\":" + kpiId
        + ",\"timeframe\":{\"@type\":\"ProcessMiningAnalysisTimeframeDto\"},\"potentialSavingsCfg\":" + SAVINGS
        + ",\"findings\":[" + findings + "]}").replace("\n", "");
  }

  private static JsonObject createInsight(String name) {
    return json("phq_analysis_createInsight [" + insight(name, EAST + "," + CREDIT) + ", \"" + logId + "\"]")
        .getAsJsonObject();
  }

  @Test
  void managesInsights() {
    long id = createInsight("IJT managed").get("insightId").getAsLong();
    assertEquals("true", run("phq_analysis_updateInsightComment [" + id + ", \"late shipments\"]"));
    JsonObject read = json("phq_investigations_getInsight [" + id + "]").getAsJsonObject();
    assertEquals("late shipments", read.get("notes").getAsString());
    assertEquals(2, read.getAsJsonArray("findings").size());
    // Puts the id and collab group id in front of the name. The empty findings list then clears
    // both findings on update.
    String update = insight("IJT renamed", "").replace("\"name\"", "\"id\":" + id + ",\"collabGroupId\":"
        + read.get("collabGroupId") + ",\"name\"");
    assertEquals("true", run("phq_analysis_updateInsight [" + update + ", \"" + logId + "\"]"));
    read = json("phq_investigations_getInsight [" + id + "]").getAsJsonObject();
    assertEquals("IJT renamed", read.get("name").getAsString());
    assertEquals(0, read.getAsJsonArray("findings").size());
    assertEquals("{\"success\":true}", run("phq_analysis_deleteInsight [" + id + ", \"" + logId + "\"]"));
    assertTrue(run("phq_investigations_getInsight [" + id + "]").startsWith("ERROR"));
    // A null insight is refused with ERROR output, not a failure object.
    assertTrue(run("phq_analysis_createInsight [null, \"" + logId + "\"]").startsWith("ERROR"));
  }

  @Test
  void readsInsights() {
    long id = createInsight("IJT read").get("insightId").getAsLong();
    JsonArray onScope = json("phq_insight_getInsightsByScopeId [" + scopeId + "]").getAsJsonArray();
    assertTrue(onScope.toString().contains("\"IJT read\""));
    // The comma after the id stops a match on a longer id; for example, id 1 would otherwise match
    // "id":12.
    assertTrue(run("phq_insight_getInsightsByKpiId [" + kpiId + "]").contains("\"id\":" + id + ","));
    assertEquals(scopeId, json("phq_insight_getScopeByInsightId [" + id + "]").getAsJsonObject().get("id").getAsLong());
    // The grouped count for the scope equals the number of insights listed on it.
    assertEquals(onScope.size(), json("phq_insight_getInsightCountGroupedByScope [" + processId + "]").getAsJsonObject()
        .get(String.valueOf(scopeId)).getAsInt());
    JsonObject fit = json("phq_miningKpiInsight_getBestFitKpiForInsight [" + scopeId + ", "
        + insight("IJT read", EAST + "," + CREDIT) + ", false]").getAsJsonObject();
    // No KPI exists yet for the Check Credit finding, so the best fit asks for a new one and
    // proposes its name.
    assertTrue(fit.get("needsToCreateKPI").getAsBoolean());
    assertEquals("Duration of Check Credit", fit.getAsJsonObject("kpi").get("name").getAsString());
    run("as tom");
    // The viewer cannot read the analyst's insight.
    assertTrue(run("phq_investigations_getInsight [" + id + "]").startsWith("ERROR"));
  }

  @Test
  void suggestsFactorsAndExplainsOne() {
    String insight = insight("IJT factors", "");
    // 86400000 ms is one day, the length used to normalize the savings. The last argument limits
    // the factors to attributes.
    JsonArray factors = json("phq_insight_getSuggestedFactors [" + kpi + ", 86400000, " + insight + ", " + VIEW_FILTERS
        + ", [\"ATTRIBUTE\"]]").getAsJsonObject().getAsJsonArray("result");
    // an event attribute value (on an event of 8 cases) comes first, then the case attribute value East
    assertEquals("maria", factors.get(0).getAsJsonObject().get("attributeValue").getAsString());
    assertEquals("East", factors.get(1).getAsJsonObject().get("attributeValue").getAsString());
    // The volume equals East's snapshot count of 3.
    assertEquals(3, factors.get(1).getAsJsonObject().get("volume").getAsInt());
    assertTrue(factors.get(0).getAsJsonObject().get("potentialSavings").getAsDouble()
        > factors.get(1).getAsJsonObject().get("potentialSavings").getAsDouble());
    // a count KPI of region East: region is its filter, so the factors are the events' attributes
    JsonObject count = JsonParser.parseString(kpi).getAsJsonObject();
    count.add("kpiType", JsonParser.parseString("{\"@type\":\"ProcessMiningCountKpiDto\",\"countOption\":\"CASE\",\"countConfigs\":"
        + "[{\"@type\":\"ProcessMiningAttributeCountKpiDto\",\"attributeCategory\":\"region\",\"attributeValue\":\"East\"}]}"));
    assertEquals("performedBy", json("phq_insight_getSuggestedFactors [" + count + ", 86400000, " + insight + ", " + VIEW_FILTERS
        + ", [\"ATTRIBUTE\"]]").getAsJsonObject().getAsJsonArray("result").get(0).getAsJsonObject().get("attributeName").getAsString());
    // a case count KPI of the activity Check Credit: its 8 cases set against the others; maria works on 7 of them
    count.add("kpiType", JsonParser.parseString("{\"@type\":\"ProcessMiningCountKpiDto\",\"countOption\":\"CASE\",\"countConfigs\":"
        + "[{\"@type\":\"ProcessMiningActivityCountKpiDto\",\"activity\":\"Check Credit\"}]}"));
    JsonObject top = json("phq_insight_getSuggestedFactors [" + count + ", 86400000, " + insight + ", " + VIEW_FILTERS
        + ", [\"ATTRIBUTE\"]]").getAsJsonObject().getAsJsonArray("result").get(0).getAsJsonObject();
    assertEquals("maria", top.get("attributeValue").getAsString());
    assertEquals(7, top.get("volume").getAsInt());
    JsonObject details = json("phq_insight_getFactorDetails [" + EAST + ", " + kpi + ", 1000000000.0, " + insight + ", "
        + VIEW_FILTERS + ", 86400000]").getAsJsonObject();
    assertEquals("3", details.get("count").getAsString());
    assertEquals("Average Case Duration could go from 1w 4d to 1w 3d", details.get("potentialReductionText").getAsString());
    // A value that no case has gives ERROR rather than an empty result.
    assertTrue(run("phq_insight_getFactorDetails [" + EAST.replace("East", "Nowhere") + ", " + kpi + ", 1.0, " + insight
        + ", " + VIEW_FILTERS + ", 86400000]").startsWith("ERROR"));
    // "Ea" matches East. Its average duration of 1.35252E9 equals East's snapshotMetric of
    // 1352520000.
    assertEquals("{\"totalCount\":1,\"data\":[{\"attribute\":\"region\",\"value\":\"East\",\"averageDuration\":1.35252E9}]}",
        run("phq_caseAttributesExplorer_attributeDurations [[\"region\"], \"" + logId
            + "\", {\"startIndex\":1,\"batchSize\":5}, {}, \"Ea\", false]"));
  }

  @Test
  void buildsFindingsAndSavingsText() {
    String insight = insight("IJT text", EAST + "," + CREDIT);
    assertEquals("[\"region is East (adds 11h 6m on average)\",\"and Check Credit occurs (adds 58m 20s on average)\"]",
        run("phq_util_buildInsightFindingsTextList [" + insight + ", false, 86400000.0, " + kpi + "]"));
    // With no findings, the list is empty even without the normalization and KPI arguments.
    assertEquals("[]", run("phq_util_buildInsightFindingsTextList [" + insight("IJT empty", "") + ", false]"));
    // The 12 passed in is the savings amount used in the text, per year in days as set in SAVINGS.
    assertEquals("\"Removing the delay in Check Credit where region is East could save 50%, or 12 days per year.\"",
        run("phq_util_buildInsightPotentialSavingsText [" + insight + ", " + SAVINGS + ", 12, \"VIEW\", " + kpi + "]"));
    assertEquals("\"Average Case Duration could go from 1w 4d to 1w 3d\"",
        run("phq_util_buildInsightPotentialReductionText [" + kpi + ", 100000000.0, 1000000000.0]"));
    JsonArray savings = json("phq_savings_getPotentialSavingsFromImpact [" + SAVINGS + ", 86400000.0, [" + EAST + ","
        + CREDIT + "], true]").getAsJsonArray();
    // impact x (a year / the normalization length) x 50%
    assertEquals(120000000.0 * 365 * 0.5, savings.get(0).getAsJsonObject().get("potentialSavings").getAsDouble(), 1);
    assertEquals(28000000.0 * 365 * 0.5, savings.get(1).getAsJsonObject().get("potentialSavings").getAsDouble(), 1);
  }

  @Test
  void managesInvestigations() {
    String investigation = "{\"@type\":\"ProcessMiningInvestigationDto\",\"name\":\"IJT slow orders\",\"goal\":\"CASE_DURATION\","
        + "\"numCases\":10,\"logId\":\"" + logId + "\",\"baselineFilters\":" + VIEW_FILTERS + ",\"insights\":[]}";
    long id = json("phq_analysis_createInvestigation [" + investigation + ", " + scopeId + "]").getAsLong();
    JsonObject read = json("phq_investigations_getInvestigation [" + id + "]").getAsJsonObject();
    assertEquals("IJT slow orders", read.get("name").getAsString());
    // Sent with ALL_TIME, the investigation reads back with the CUSTOM time period.
    assertEquals("CUSTOM", read.getAsJsonObject("baselineFilters").get("analysisTimePeriod").getAsString());
    assertEquals("[]", run("phq_investigations_getInsightsByInvestigationId [" + id + "]"));
    String page = "phq_scopeOverview_getPageOfInvestigations [\"" + logId + "\", " + scopeId
        + ", {\"@type\":\"PagingInfo\",\"startIndex\":1,\"batchSize\":10}, ";
    // The last argument searches by name: "slow" finds this investigation and "zzz" finds none.
    assertTrue(run(page + "\"slow\"]").contains("\"identifiers\":[" + id + "]"));
    assertTrue(run(page + "\"zzz\"]").contains("\"totalCount\":0"));
    assertEquals("{\"success\":true}", run("phq_analysis_deleteInvestigation [" + id + "]"));
    assertTrue(run("phq_investigations_getInvestigation [" + id + "]").startsWith("ERROR"));
  }

  @Test
  void commentsOnAnInsight() {
    // Each new insight gets a collaboration group, and comments attach to that group.
    long group = createInsight("IJT comments").get("collabGroupId").getAsLong();
    String comment = "phq_collaborationComponent_createComment [{\"@type\":\"CollabCommentDto\",\"groupId\":" + group
        + ",\"body\":\"";
    long first = json(comment + "first\"}]").getAsLong();
    json(comment + "second\"}]");
    assertEquals("{\"success\":true}", run("phq_collaborationComponent_deleteComment [" + first + "]"));
    // Null leaves out deleted comments; true includes them.
    JsonArray shown = json("phq_collaborationComponent_getCommentFunction [" + group + ", null]").getAsJsonArray();
    assertEquals(1, shown.size());
    assertEquals("second", shown.get(0).getAsJsonObject().get("body").getAsString());
    JsonArray all = json("phq_collaborationComponent_getCommentFunction [" + group + ", true]").getAsJsonArray();
    assertEquals(2, all.size());
    // The earlier, deleted comment is at index 1 here, after the newer one.
    assertTrue(all.get(1).getAsJsonObject().get("deleted").getAsBoolean());
    run("as tom");
    // The viewer may not comment in the analyst's group.
    assertTrue(run(comment + "not mine\"}]").startsWith("ERROR"));
  }

  @Test
  void givesCopilotProcessAndInsightContent() {
    String process = run("copilot process [\"" + logId + "\"]");
    // The process summary lists its activities, starting with Create Order.
    assertTrue(process.startsWith("{\"process\":\"InsightJobsTest OTC\",\"activities\":[\"Create Order\","), process);
    // no region value reaches the ten cases a categorical value needs to be offered
    assertTrue(process.endsWith("\"categoricalAttributes\":[],\"numericAttributes\":[{\"min\":724,\"max\":7381,\"name\":\"amount\"}]}"),
        process);
    String summary = run("copilot insight [" + createInsight("IJT copilot").get("insightId") + "]");
    assertTrue(summary.contains("\"lastLevelFindings\":[{"), summary);
    // The insight summary ends with a potential reduction of 1h.
    assertTrue(summary.endsWith("\"potentialReduction\":\"1h\"}"), summary);
  }
}
