package com.torneno.processHq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torneno.common.monitoring.AbstractLogScheduler;
import com.torneno.common.monitoring.MonitoringConfiguration;
import com.torneno.features.FeatureToggleClient;
import com.torneno.sailapp.monitoring.SailEvaluationMetricsObserver;
import io.prometheus.client.CollectorRegistry;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

/** The governance (J34-J36), monitoring (J37, J38), authorization (J39), toggle (J40) and action observer (J33) jobs. */
class GovernanceAndOperationsJobsTest {
  static final String ORDER = MiningProcessJobsTest.C;
  static final String ORDER_EVENT = MiningProcessJobsTest.E;
  static final String LIST = "phq_gov_getRecordTypeListForGovernance ";
  static final String PAGE = "{\"startIndex\":1,\"batchSize\":10}";
  static String logId;

  static String run(String line) {
    return HostSupport.run(line);
  }

  static JsonElement json(String line) {
    return parse(run(line));
  }

  static JsonElement parse(String out) {
    assertFalse(out.startsWith("ERROR"), out);
    return JsonParser.parseString(out);
  }

  /** The names on the governance page for these arguments (after searchTerm and test user). */
  static List<String> names(String search, String testUser, String rest) {
    JsonArray data = json(LIST + "[\"" + search + "\", \"" + testUser + "\", " + rest + "]").getAsJsonObject().getAsJsonArray("data");
    return StreamSupport.stream(data.spliterator(), false).map(e -> e.getAsJsonObject().get("name").getAsString())
        .collect(Collectors.toList());
  }

  /** The log id of this class's process (maria analyst, Business Analysts viewers), made once. */
  static synchronized String logId() {
    if (logId == null) {
      MiningProcessJobsTest.create("GovOps Process", MiningProcessJobsTest.FIELDS, "");
      String uuid = MiningProcessJobsTest.uuid("GovOps Process");
      logId = json("phq_getMiningProcessByUuid [\"" + uuid + "\"]").getAsJsonObject().getAsJsonObject("value")
          .get("externalLogId").getAsString();
    }
    return logId;
  }

  static String createView(String name) {
    return run("phq_scopeWizard_createOrUpdateScope [{\"@type\":\"ProcessMiningScopeDto\",\"id\":0,\"logId\":\"" + logId()
        + "\",\"name\":\"" + name + "\",\"description\":\"d\",\"invalid\":false,\"pinned\":false,"
        + "\"baselineFilters\":{\"@type\":\"ProcessMiningFilterGroup\"}}]");
  }

  static String createInsight(long scopeId, String name) {
    long kpiId = json("phq_createKpiWizard_getKpisByScopeId [" + scopeId + "]").getAsJsonArray().get(0).getAsJsonObject()
        .get("id").getAsLong();
    return run("phq_analysis_createInsight [{\"@type\":\"ProcessMiningInsightDto\",\"id\":0,\"miningKpiId\":" + kpiId
        + ",\"miningScopeId\":" + scopeId + ",\"name\":\"" + name + "\",\"notes\":\"n\",\"findings\":[],\"potentialSavingsCfg\":"
        + "{\"@type\":\"ProcessMiningPotentialSavingsCfgDto\",\"potentialPercentage\":10.0,\"snapshotSavings\":250.0,"
        + "\"comparisonBasisType\":\"AVERAGE\",\"savingsTimeframe\":\"MONTH\",\"unit\":\"HOURS\"},\"timeframe\":"
        + "{\"@type\":\"ProcessMiningAnalysisTimeframeDto\",\"timePeriod\":\"ALL_TIME\"}}, \"" + logId() + "\"]");
  }

  @Test
  void j34ListsFiltersAndLooksUpRecordTypesForGovernance() {
    run("as admin");
    JsonObject all = json(LIST + "[\"\", \"\", " + PAGE + ", null, null, \"\", \"\"]").getAsJsonObject();
    assertEquals(2, all.get("totalCount").getAsInt());
    JsonObject order = all.getAsJsonArray("data").get(0).getAsJsonObject();
    assertEquals("Order", order.get("name").getAsString());
    assertEquals("MySQL", order.get("sourceSubType").getAsString());
    assertTrue(order.get("hasRecordEvents").getAsBoolean());
    // Order Event has no record-events configuration
    assertFalse(all.getAsJsonArray("data").get(1).getAsJsonObject().get("hasRecordEvents").getAsBoolean());
    assertEquals(List.of("Order Event"), names("EVENTS", "", PAGE + ", null, null, \"\", \"\""));
    assertEquals(List.of("Order"), names("", "", PAGE + ", null, null, \"\", \"configured\""));
    assertEquals(List.of("Order Event"), names("", "", PAGE + ", null, null, \"\", \"not configured\""));
    assertEquals(List.of(), names("", "", PAGE + ", null, [\"other_db\"], \"\", \"\""));
    assertEquals(List.of("Order", "Order Event"), names("", "", PAGE + ", [{\"sourceType\":\"DATABASE\",\"sourceSubType\":\"MYSQL\"}], [\"orders_db\"], \"\", \"\""));
    assertEquals(List.of(), names("nothing like it", "", PAGE + ", null, null, \"\", \"\""));
    // a start past the end shows the last page; sort descending by name
    JsonObject last = json(LIST + "[\"\", \"\", {\"startIndex\":9,\"batchSize\":1}, null, null, \"\", \"\"]").getAsJsonObject();
    assertEquals(2, last.get("startIndex").getAsInt());
    assertEquals(List.of("Order Event", "Order"), names("", "", "{\"startIndex\":1,\"batchSize\":5,\"sort\":[{\"field\":\"name\",\"ascending\":false}]}, null, null, \"\", \"\""));

    JsonObject detail = json("phq_gov_getRecordTypeByUrlStub [\"orders\"]").getAsJsonObject();
    assertEquals(ORDER, detail.getAsJsonObject("recordType").get("uuid").getAsString());
    assertEquals("{}", run("phq_gov_getRecordTypeByUrlStub [\"no-such-stub\"]"));
    assertTrue(run("phq_gov_getSourceNameFilters []").contains("\"sourceUuids\":[\"orders_db\"]"));
    JsonObject source = json("getDataSourceInfoFunction [\"" + ORDER + "\", \"orders_db\", \"DATABASE\"]").getAsJsonObject();
    assertEquals("MySQL", source.get("databaseType").getAsString());
    assertTrue(source.get("sourceIconImage").getAsString().endsWith("database.svg"));
    assertEquals("null", run("getDataSourceInfoFunction [\"" + ORDER + "\", \"orders_db\", \"NO_SUCH_TYPE\"]"));
    // last sync times: only inside a data steward or governor context, and only for known ids
    assertEquals("{}", run("phq_governance_getLastSyncedData [[1, 2]]"));
    JsonObject synced = json("= phq_util_evalWithDataStewardSecurityContext(null, true, phq_governance_getLastSyncedData(ids: 2))")
        .getAsJsonObject();
    assertEquals(List.of(ORDER_EVENT), List.copyOf(synced.keySet()));
    assertEquals(synced, json("= phq_util_evalWithDataStewardSecurityContext(isDataGovernorContext: true, expression: "
        + "phq_governance_getLastSyncedData(ids: 2))"));
  }

  @Test
  void j35ShowsAndSetsDataStewardsAsTwoUsers() {
    run("as maria");
    assertEquals("true", run("phq_gov_isCurrentUserDataSteward []"));
    assertEquals("{\"success\":true,\"value\":true}", run("phq_gov_setProdDataStewards_reaction [2, [104, 104], [\"admin\"]]"));
    JsonObject roles = json("phq_gov_getRoleMapForGovernance [2]").getAsJsonObject();
    JsonObject prodUser = roles.getAsJsonObject("users").getAsJsonArray("prodDataSteward").get(0).getAsJsonObject();
    assertEquals("Ada Admin", prodUser.get("name").getAsString());
    assertEquals("dataGovernance", prodUser.get("securitySource").getAsString());
    assertEquals("All Users", roles.getAsJsonObject("groups").getAsJsonArray("prodDataSteward").get(0).getAsJsonObject()
        .get("name").getAsString());
    assertEquals("tom", roles.getAsJsonObject("users").getAsJsonArray("dataSteward").get(0).getAsJsonObject().get("id").getAsString());
    assertTrue(run("phq_gov_getRoleMapForGovernance [999]").startsWith("{\"success\":false"));
    assertTrue(run("phq_gov_setProdDataStewards_reaction [999, [], []]").contains("999"));
    // nothing to assign: success without a change
    assertEquals("{\"success\":true,\"value\":true}", run("phq_gov_bulkSetProdDataStewards_reaction [[2], [], []]"));
    assertEquals(1, json("phq_gov_getRoleMapForGovernance [2]").getAsJsonObject().getAsJsonObject("groups")
        .getAsJsonArray("prodDataSteward").size());

    run("as tom");
    assertEquals("true", run("phq_gov_isCurrentUserDataSteward []"));
    assertTrue(run("phq_gov_setProdDataStewards_reaction [2, [], [\"tom\"]]").startsWith("{\"success\":false"));
    assertTrue(run("phq_gov_bulkSetProdDataStewards_reaction [[2], [], [\"tom\"]]").startsWith("{\"success\":false"));
    assertTrue(names("", "maria", PAGE + ", null, null, \"\", \"\"").contains("Order Event"));

    run("as maria");
    assertEquals("{\"success\":true,\"value\":true}", run("phq_gov_bulkSetProdDataStewards_reaction [[2], [], [\"tom\"]]"));
    JsonObject after = json("phq_gov_getRoleMapForGovernance [2]").getAsJsonObject();
    assertEquals("tom", after.getAsJsonObject("users").getAsJsonArray("prodDataSteward").get(0).getAsJsonObject().get("id").getAsString());
    assertEquals(0, after.getAsJsonObject("groups").getAsJsonArray("prodDataSteward").size());
    run("phq_gov_setProdDataStewards_reaction [2, [], []]");
  }

  @Test
  void j36OverridesShowInTheRecordTypeList() {
    run("as maria");
    assertEquals("{\"success\":true,\"value\":true}", run("phq_gov_setRecordNameOverride_reaction [\"" + ORDER + "\", \"GovOps Orders\"]"));
    assertEquals("GovOps Orders", json("phq_gov_getRecordTypeByUrlStub [\"orders\"]").getAsJsonObject().get("recordNameOverride").getAsString());
    String visible = PAGE + ", null, null, \"configured\", \"\"";
    String hidden = PAGE + ", null, null, \"not configured\", \"\"";
    assertTrue(names("", "", visible).contains("Order"));
    run("phq_gov_setShowInDataFabricOverride_reaction [[\"" + ORDER + "\"], \"HIDE_IN_DATA_FABRIC\"]");
    assertTrue(names("", "", hidden).contains("Order"));
    assertFalse(json("phq_gov_getRecordTypeByUrlStub [\"orders\"]").getAsJsonObject().getAsJsonObject("recordType")
        .get("isVisibleInDataFabric").getAsBoolean());
    run("phq_gov_setShowInDataFabricOverride_reaction [[\"" + ORDER + "\", \"" + ORDER_EVENT + "\"], \"SHOW_IN_DATA_FABRIC\"]");
    assertEquals(List.of("Order", "Order Event"), names("", "", visible));
    run("phq_gov_setShowInDataFabricOverride_reaction [[\"" + ORDER_EVENT + "\"], \"HIDE_IN_DATA_FABRIC\"]");
    assertTrue(run("phq_gov_setShowInDataFabricOverride_reaction [[], \"SHOW_IN_DATA_FABRIC\"]").startsWith("{\"success\":false"));
    assertTrue(run("phq_gov_setRecordNameOverride_reaction [\"no-such-uuid\", \"x\"]").startsWith("{\"success\":false"));
  }

  @Test
  void j37LogSchedulersStayBehindTheAdvancedLicence() throws Exception {
    run("as maria");
    long scopeId = parse(createView("GovOps Metrics View")).getAsJsonObject().get("scopeId").getAsLong();
    assertTrue(createInsight(scopeId, "GovOps Metrics Insight").contains("\"insightId\""));
    List<String> rows = new CopyOnWriteArrayList<>();
    AppenderSkeleton appender = new AppenderSkeleton() {
      @Override
      protected void append(LoggingEvent event) {
        rows.add(event.getLoggerName() + " " + event.getMessage());
      }

      @Override
      public void close() {
      }

      @Override
      public boolean requiresLayout() {
        return false;
      }
    };
    Logger.getLogger("com.appian.data-metrics").addAppender(appender);
    MonitoringConfiguration config = HostSupport.host().getContext().getBean(MonitoringConfiguration.class);
    var schedulers = HostSupport.host().getContext().getBeansOfType(AbstractLogScheduler.class).values();
    try {
      // the schedulers run every 100 ms, but the advanced licence toggle is off: no metrics are written
      setPeriods(config, 100, schedulers);
      Thread.sleep(1000);
    } finally {
      setPeriods(config, TimeUnit.DAYS.toMillis(1), schedulers);
      Logger.getLogger("com.appian.data-metrics").removeAppender(appender);
    }
    assertEquals(4, schedulers.size());
    assertEquals(List.of(), rows);
  }

  static void setPeriods(MonitoringConfiguration config, long ms, Iterable<AbstractLogScheduler> schedulers) {
    config.setProcessHqViewMetricsPeriodMs(ms);
    config.setProcessHqInsightMetricsPeriodMs(ms);
    config.setProcessHqKpiMetricsPeriodMs(ms);
    config.setDataGovernanceMetricsPeriodMs(ms);
    schedulers.forEach(s -> {
      s.destroy();
      s.afterPropertiesSet();
    });
  }

  @Test
  void j38MonitoringRecordsIntoPrometheus() {
    run("as admin");
    CollectorRegistry registry = CollectorRegistry.defaultRegistry;
    String histogram = "appian_sysrule_dashboardsAndReports_latency_seconds_count";
    double before = registry.getSampleValue(histogram) == null ? 0 : registry.getSampleValue(histogram);
    assertEquals(json("phq_gov_getRecordTypeByUrlStub [\"orders\"]").toString(),
        json("= dashboardsAndReports_latency(evaluationBody: phq_gov_getRecordTypeByUrlStub(\"orders\"))").toString());
    assertEquals(before + 1, registry.getSampleValue(histogram));
    assertTrue(run("= dashboardsAndReports_latency()").startsWith("ERROR"));

    SailEvaluationMetricsObserver observer = HostSupport.host().getContext().getBean(SailEvaluationMetricsObserver.class);
    assertFalse(observer.canLog("/suite/sites/other/page/home"));
    String[][] pages = {{"/process-hq/home", "HOME"}, {"/process-hq/process-insights", "PROCESS_INSIGHTS"},
        {"/process-hq/process/1/overview", "PROCESS"}, {"/process-hq/process/1/view/2", "VIEW"},
        {"/process-hq/process/1/kpi/2", "KPI"}, {"/process-hq/a/b/c/d/governance", "DATA_GOVERNANCE"},
        {"/process-hq/unknown", "OTHER"}};
    for (String[] page : pages) {
      assertTrue(observer.canLog(page[0]));
      Double was = registry.getSampleValue("phq_page_evaluation_seconds_count", new String[] {"page"}, new String[] {page[1]});
      observer.logMetricForEvaluationTime(page[0], 1500);
      assertEquals((was == null ? 0 : was) + 1,
          registry.getSampleValue("phq_page_evaluation_seconds_count", new String[] {"page"}, new String[] {page[1]}), page[0]);
    }
  }

  @Test
  void j39RefusesAViewerAndLetsTheAnalystThrough() {
    run("as maria");
    logId();
    run("as tom");
    assertEquals("{\"success\":false,\"error\":\"Failed to persist mining scope\"}", createView("GovOps Tom View"));
    run("as maria");
    long scopeId = parse(createView("GovOps Maria View")).getAsJsonObject().get("scopeId").getAsLong();
    run("as tom");
    assertTrue(run("phq_createKpiWizard_getKpisByScopeId [" + scopeId + "]").startsWith("[{"));
    assertTrue(createInsight(scopeId, "GovOps Tom Insight").startsWith("ERROR"));
  }

  @Test
  void j39TellsAViewerHeCannotDeleteAnInsightOfTheProcess() {
    run("as maria");
    long scopeId = parse(createView("GovOps Refusal View")).getAsJsonObject().get("scopeId").getAsLong();
    long insightId = parse(createInsight(scopeId, "GovOps Refusal Insight")).getAsJsonObject().get("insightId").getAsLong();
    run("as tom");
    PrintStream err = System.err;
    ByteArrayOutputStream logged = new ByteArrayOutputStream();
    try {
      System.setErr(new PrintStream(logged, true));
      assertEquals("{\"success\":false}", run("phq_analysis_deleteInsight [" + insightId + ", \"" + logId() + "\"]"));
    } finally {
      System.setErr(err);
    }
    assertTrue(logged.toString().contains("Unable to access mining process with logId " + logId()), logged::toString);
  }

  @Test
  void j40ToggleDefaultsDecide() {
    run("as admin");
    FeatureToggleClient toggles = HostSupport.host().getContext().getBean(FeatureToggleClient.class);
    assertFalse(toggles.isFeatureEnabled(ProcessHqFeatureToggleSpringConfig.PHQ_ADVANCED_LICENSE_FT));
    assertTrue(toggles.isFeatureEnabled(ProcessHqFeatureToggleSpringConfig.PHQ_COLOR_SCHEME_TOGGLE_FT));
    assertFalse(toggles.isFeatureEnabled("ae.no-such-toggle"));
    // the color scheme toggle is on, so the branding's theme decides the governance page's icons
    String icon = json(LIST + "[\"\", \"\", " + PAGE + ", null, null, \"\", \"\"]").getAsJsonObject().getAsJsonArray("data")
        .get(0).getAsJsonObject().get("sourceIconImage").getAsString();
    assertTrue(icon.endsWith("/database-dark.svg"), icon);
  }

  @Test
  void j33ObserversHearOfNewViewsAndInsights() {
    run("as maria");
    logId();
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    String view;
    String insight;
    try {
      System.setOut(new PrintStream(printed, true));
      view = createView("GovOps Observed View");
      insight = createInsight(parse(view).getAsJsonObject().get("scopeId").getAsLong(), "GovOps Observed Insight");
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().contains("observed VIEW_CREATION {scopeId=" + parse(view).getAsJsonObject().get("scopeId") + "}"),
        printed::toString);
    assertTrue(printed.toString().contains("observed INSIGHT_CREATION {miningInsightId="
        + parse(insight).getAsJsonObject().get("insightId") + "}"), printed::toString);
  }
}
