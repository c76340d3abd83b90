/*
 * Runs end-to-end jobs against the shared host of HostSupport. Each step is a command line, and
 * its printed output is read as JSON; "as NAME" lines switch the acting user, and that user stays
 * in force for the calls that follow. One mining process is created lazily and its log id cached;
 * the view and insight helpers rely on it, and GovernanceAndOperationsRulesTest reuses the helpers
 * too. For the metrics jobs, a log4j appender is attached to the metrics logger and each
 * scheduler's logging runnable is invoked directly, so rows can be compared before and after a
 * change. The host and its data outlive each test, so tests that change overrides or stewards set
 * them back at the end.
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
import com.torneno.common.monitoring.AbstractLogScheduler;
import com.torneno.processHq.governance.monitoring.GovernanceMetrics.GovernanceMetricsColumn;
import com.torneno.processHq.monitoring.insight.MiningInsightMetrics.MiningInsightColumn;
import com.torneno.processHq.monitoring.kpi.MiningKpiMetrics.MiningKpiColumn;
import com.torneno.processHq.monitoring.scope.MiningScopeMetrics.MiningScopeMetricsColumn;
import com.torneno.sailapp.monitoring.SailEvaluationMetricsObserver;
import io.prometheus.client.CollectorRegistry;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

/** The governance, monitoring, authorization, toggle and action observer jobs. */
class GovernanceAndOperationsJobsTest {
  /**
   * Record type uuids taken from MiningProcessJobsTest, so both classes refer to the same record
   * types.
   */
  static final String ORDER = MiningProcessJobsTest.C;
  static final String ORDER_EVENT = MiningProcessJobsTest.E;
  /**
   * Ends with a space so a JSON argument array can be appended directly.
   */
  static final String LIST = "phq_gov_getRecordTypeListForGovernance ";
  /**
   * Paging starts at 1; the rules test shows a start past the end is moved to the last page.
   */
  static final String PAGE = "{\"startIndex\":1,\"batchSize\":10}";
  /**
   * The parent logger of the metrics logs. Each scheduler logs to "<this>.<log name>", and
   * metricRows cuts off this prefix and the dot to get, for example, "phq_view".
   */
  static final String METRICS_LOG = "com.appian.data-metrics";
  /**
   * Cached for the whole run and shared with the rules test through logId(), so only one process
   * is made.
   */
  static String logId;

  static String run(String line) {
    return HostSupport.run(line);
  }

  static JsonElement parse(String out) {
    // Fails with the raw output as the message, so a refusal shows what the host printed.
    assertFalse(out.startsWith("ERROR"), out);
    return JsonParser.parseString(out);
  }

  /** The names on the governance page for these arguments (after searchTerm and test user). */
  static List<String> names(String search, String testUser, String rest) {
    // Arguments go in as search term, test user, then the rest copied in as raw JSON text. The
    // result keeps the order of the returned page.
    JsonArray data = json(LIST + "[\"" + search + "\", \"" + testUser + "\", " + rest + "]").getAsJsonObject().getAsJsonArray("data");
    return StreamSupport.stream(data.spliterator(), false).map(e -> e.getAsJsonObject().get("name").getAsString())
        .collect(Collectors.toList());
  }

  /** The log id of this class's process (maria analyst, Business Analysts viewers), made once. */
  static synchronized String logId() {
    // Synchronized with a null check, so the process is created at most once even if test classes
    // share the JVM concurrently.
    if (logId == null) {
      MiningProcessJobsTest.create("GovOps Process", MiningProcessJobsTest.FIELDS, "");
      String uuid = MiningProcessJobsTest.uuid("GovOps Process");
      // The scope and insight calls take the external log id rather than the process id, so that
      // is what is cached.
      logId = json("phq_getMiningProcessByUuid [\"" + uuid + "\"]").getAsJsonObject().getAsJsonObject("value")
          .get("externalLogId").getAsString();
    }
    return logId;
  }

  static String createView(String name) {
    // An id of 0 makes the call create a new scope; the tests read the new scopeId from the
    // result. The raw output is returned so refusals can be asserted.
    return run("phq_scopeWizard_createOrUpdateScope [{\"@type\":\"ProcessMiningScopeDto\",\"id\":0,\"logId\":\"" + logId()
        + "\",\"name\":\"" + name + "\",\"description\":\"d\",\"invalid\":false,\"pinned\":false,"
        + "\"baselineFilters\":{\"@type\":\"ProcessMiningFilterGroup\"}}]");
  }

  static String createInsight(long scopeId, String name) {
    // Takes the first KPI that the new view was given; a fresh view always has at least the
    // default KPIs copied from the process.
    long kpiId = json("phq_createKpiWizard_getKpisByScopeId [" + scopeId + "]").getAsJsonArray().get(0).getAsJsonObject()
        .get("id").getAsLong();
    // Fixed savings setup: 10% of the impact, 250 snapshot savings, AVERAGE basis, per MONTH in
    // HOURS, and no findings. The raw output is returned because a viewer's attempt must print
    // ERROR.
    return run("phq_analysis_createInsight [{\"@type\":\"ProcessMiningInsightDto\",\"id\":0,\"miningKpiId\":" + kpiId
        + ",\"miningScopeId\":" + scopeId + ",\"name\":\"" + name + "\",\"notes\":\"n\",\"findings\":[],\"potentialSavingsCfg\":"
        + "{\"@type\":\"ProcessMiningPotentialSavingsCfgDto\",\"potentialPercentage\":10.0,\"snapshotSavings\":250.0,"
        + "\"comparisonBasisType\":\"AVERAGE\",\"savingsTimeframe\":\"MONTH\",\"unit\":\"HOURS\"},\"timeframe\":"
        + "{\"@type\":\"ProcessMiningAnalysisTimeframeDto\",\"timePeriod\":\"ALL_TIME\"}}, \"" + logId() + "\"]");
  }

  @Test
  void listsAndLooksUpRecordTypesForGovernance() {
    run("as admin");
    // The seven arguments are: search, test user, page, source type filters, source uuids, data
    // fabric visibility filter and record-events filter. An empty string or null means no filter,
    // so both record types count.
    JsonObject all = json(LIST + "[\"\", \"\", " + PAGE + ", null, null, \"\", \"\"]").getAsJsonObject();
    assertEquals(2, all.get("totalCount").getAsInt());
    JsonObject order = all.getAsJsonArray("data").get(0).getAsJsonObject();
    assertEquals("Order", order.get("name").getAsString());
    assertEquals("MySQL", order.get("sourceSubType").getAsString());
    JsonObject detail = json("phq_gov_getRecordTypeByUrlStub [\"orders\"]").getAsJsonObject();
    assertEquals(ORDER, detail.getAsJsonObject("recordType").get("uuid").getAsString());
    // The source filter lists the single database source behind both record types.
    assertTrue(run("phq_gov_getSourceNameFilters []").contains("\"sourceUuids\":[\"orders_db\"]"));
    JsonObject source = json("getDataSourceInfoFunction [\"" + ORDER + "\", \"orders_db\", \"DATABASE\"]").getAsJsonObject();
    assertEquals("MySQL", source.get("databaseType").getAsString());
    assertTrue(source.get("sourceIconImage").getAsString().endsWith("database.svg"));
  }

  @Test
  void showsAndSetsDataStewardsAsTwoUsers() {
    run("as maria");
    assertEquals("true", run("phq_gov_isCurrentUserDataSteward []"));
    // Arguments are the record type id, the group ids and the user names. The group id is given
    // twice here, and the call still reports success.
    assertEquals("{\"success\":true,\"value\":true}", run("phq_gov_setProdDataStewards_reaction [2, [104, 104], [\"admin\"]]"));
    JsonObject roles = json("phq_gov_getRoleMapForGovernance [2]").getAsJsonObject();
    JsonObject prodUser = roles.getAsJsonObject("users").getAsJsonArray("prodDataSteward").get(0).getAsJsonObject();
    assertEquals("Ada Admin", prodUser.get("name").getAsString());
    assertEquals("dataGovernance", prodUser.get("securitySource").getAsString());
    assertEquals("All Users", roles.getAsJsonObject("groups").getAsJsonArray("prodDataSteward").get(0).getAsJsonObject()
        .get("name").getAsString());
    // The non-production steward list is unchanged by the call above.
    assertEquals("tom", roles.getAsJsonObject("users").getAsJsonArray("dataSteward").get(0).getAsJsonObject().get("id").getAsString());
    // Given a user, the bulk call replaces both lists: the group set above is gone afterwards and
    // only the named user remains.
    assertEquals("{\"success\":true,\"value\":true}", run("phq_gov_bulkSetProdDataStewards_reaction [[2], [], [\"tom\"]]"));
    JsonObject after = json("phq_gov_getRoleMapForGovernance [2]").getAsJsonObject();
    assertEquals("tom", after.getAsJsonObject("users").getAsJsonArray("prodDataSteward").get(0).getAsJsonObject().get("id").getAsString());
    assertEquals(0, after.getAsJsonObject("groups").getAsJsonArray("prodDataSteward").size());
    // Clears the production stewards of record type 2 so later tests on the shared host start
    // without them.
    run("phq_gov_setProdDataStewards_reaction [2, [], []]");
  }

  @Test
  void overridesShowInTheRecordTypeList() {
    run("as maria");
    assertEquals("{\"success\":true,\"value\":true}", run("phq_gov_setRecordNameOverride_reaction [\"" + ORDER + "\", \"GovOps Orders\"]"));
    assertEquals("GovOps Orders", json("phq_gov_getRecordTypeByUrlStub [\"orders\"]").getAsJsonObject().get("recordNameOverride").getAsString());
    // The sixth argument filters on data fabric visibility: "configured" lists types shown in the
    // data fabric and "not configured" lists those hidden.
    String visible = PAGE + ", null, null, \"configured\", \"\"";
    String hidden = PAGE + ", null, null, \"not configured\", \"\"";
    assertTrue(names("", "", visible).contains("Order"));
    run("phq_gov_setShowInDataFabricOverride_reaction [[\"" + ORDER + "\"], \"HIDE_IN_DATA_FABRIC\"]");
    // Once hidden, Order moves to the "not configured" list and its detail reports it as not
    // visible.
    assertTrue(names("", "", hidden).contains("Order"));
    assertFalse(json("phq_gov_getRecordTypeByUrlStub [\"orders\"]").getAsJsonObject().getAsJsonObject("recordType")
        .get("isVisibleInDataFabric").getAsBoolean());
    run("phq_gov_setShowInDataFabricOverride_reaction [[\"" + ORDER + "\", \"" + ORDER_EVENT + "\"], \"SHOW_IN_DATA_FABRIC\"]");
    // With both shown, the visible list holds both, sorted by name.
    assertEquals(List.of("Order", "Order Event"), names("", "", visible));
    // Ends with Order shown and the event type hidden, for the other tests that share the host.
    run("phq_gov_setShowInDataFabricOverride_reaction [[\"" + ORDER_EVENT + "\"], \"HIDE_IN_DATA_FABRIC\"]");
  }

  @Test
  void schedulersLogTheViewsKpisInsightsAndRecordTypesMadeHere() throws Exception {
    run("as maria");
    // Makes sure the process, with its default view and KPIs, exists before the first snapshot, so
    // only the view and insight made below change the counts.
    logId();
    Map<String, List<?>> before = metricRows();
    long scopeId = parse(createView("GovOps Metrics View")).getAsJsonObject().get("scopeId").getAsLong();
    parse(createInsight(scopeId, "GovOps Metrics Insight"));
    Map<String, List<?>> after = metricRows();
    assertEquals(1, added(before, after, "phq_view", MiningScopeMetricsColumn.TOTAL_VIEWS_COUNT));
    assertEquals(1, added(before, after, "phq_insight", MiningInsightColumn.TOTAL_INSIGHT_COUNT));
    // a new view gets its own copies of the process's default KPIs: the two case duration KPIs it lists
    assertEquals(json("phq_createKpiWizard_getKpisByScopeId [" + scopeId + "]").getAsJsonArray().size(),
        added(before, after, "phq_kpi", MiningKpiColumn.TOTAL_DURATION_KPI));
    // the class's process uses both record types
    assertEquals("2", after.get("phq_governance").get(GovernanceMetricsColumn.RECORD_TYPES_USED_IN_MINING_PROCESS_COUNT.ordinal())
        .toString());
  }

  private static long added(Map<String, List<?>> before, Map<String, List<?>> after, String log, Enum<?> column) {
    // A metric row is a list in the column enum's order, so the ordinal picks the column. For
    // example, 5 before and 6 after gives 1.
    return ((Number) after.get(log).get(column.ordinal())).longValue() - ((Number) before.get(log).get(column.ordinal())).longValue();
  }

  /**
   * The row each of the four schedulers logs when it is enabled, by log name: its logging runnable, run as the
   * administrator as a scheduled run is.
   */
  static Map<String, List<?>> metricRows() throws Exception {
    // Keyed by log name. A second event on the same log would replace the first.
    Map<String, List<?>> rows = new TreeMap<>();
    AppenderSkeleton appender = metricsAppender(event -> rows.put(
        event.getLoggerName().substring(METRICS_LOG.length() + 1), (List<?>) event.getMessage()));
    // Reflection reaches the non-public getLoggingRunnable, so one row per scheduler is produced
    // now instead of waiting for the schedule.
    Method loggingRunnable = AbstractLogScheduler.class.getDeclaredMethod("getLoggingRunnable");
    loggingRunnable.setAccessible(true);
    // Runs as admin, as a scheduled run would, and leaves the host's user as admin for the calls
    // that follow.
    run("as admin");
    try {
      for (AbstractLogScheduler scheduler : HostSupport.host().getContext().getBeansOfType(AbstractLogScheduler.class).values()) {
        ((Runnable) loggingRunnable.invoke(scheduler)).run();
      }
    } finally {
      // Removed in finally, so later tests, such as the licence test that expects no metrics
      // events, do not collect these events.
      Logger.getLogger(METRICS_LOG).removeAppender(appender);
    }
    // Four distinct log names are expected. Fewer means a scheduler logged nothing, or two
    // schedulers logged under the same name.
    assertEquals(4, rows.size());
    return rows;
  }

  /** An appender on the metrics logs that hands each event on. */
  static AppenderSkeleton metricsAppender(Consumer<LoggingEvent> events) {
    // Needs no layout because the raw message list is handed on. close has nothing to release.
    AppenderSkeleton appender = new AppenderSkeleton() {
      @Override
      protected void append(LoggingEvent event) {
        events.accept(event);
      }

      @Override
      public void close() {
      }

      @Override
      public boolean requiresLayout() {
        return false;
      }
    };
    // Attached to the parent logger, so events from every child metrics logger reach it through
    // log4j additivity.
    Logger.getLogger(METRICS_LOG).addAppender(appender);
    return appender;
  }

  @Test
  void monitoringRecordsIntoPrometheus() {
    run("as admin");
    CollectorRegistry registry = CollectorRegistry.defaultRegistry;
    String histogram = "appian_sysrule_dashboardsAndReports_latency_seconds_count";
    // The sample is absent until the first observation, so a missing value counts as 0.
    double before = registry.getSampleValue(histogram) == null ? 0 : registry.getSampleValue(histogram);
    // Wrapping an evaluation in the latency function must give the same result and record one
    // observation in the histogram.
    assertEquals(json("phq_gov_getRecordTypeByUrlStub [\"orders\"]").toString(),
        json("= dashboardsAndReports_latency(evaluationBody: phq_gov_getRecordTypeByUrlStub(\"orders\"))").toString());
    assertEquals(before + 1, registry.getSampleValue(histogram));
    // A process KPI URL is counted under the "KPI" page label.
    assertEquals(1, pageEvaluationsLogged("/process-hq/process/1/kpi/2", "KPI"));
  }

  /** How many evaluations of the page the page-evaluation metric counts more after the observer logs one. */
  static double pageEvaluationsLogged(String url, String page) {
    CollectorRegistry registry = CollectorRegistry.defaultRegistry;
    String[] label = {"page"};
    // Null when nothing has been recorded yet for that label; it is then taken as 0.
    Double was = registry.getSampleValue("phq_page_evaluation_seconds_count", label, new String[] {page});
    // The evaluation time of 1500 does not matter here; the count grows by one for each logged
    // evaluation.
    HostSupport.host().getContext().getBean(SailEvaluationMetricsObserver.class).logMetricForEvaluationTime(url, 1500);
    return registry.getSampleValue("phq_page_evaluation_seconds_count", label, new String[] {page}) - (was == null ? 0 : was);
  }

  @Test
  void refusesAViewerAndLetsTheAnalystThrough() {
    run("as maria");
    // The process must exist, with the analyst role, before switching to the viewer.
    logId();
    run("as tom");
    // A viewer's view creation comes back as a JSON failure, not as ERROR output.
    assertEquals("{\"success\":false,\"error\":\"Failed to persist mining scope\"}", createView("GovOps Tom View"));
    run("as maria");
    long scopeId = parse(createView("GovOps Maria View")).getAsJsonObject().get("scopeId").getAsLong();
    run("as tom");
    // The viewer may read the KPIs of the analyst's view but may not add an insight to it; that
    // refusal prints ERROR.
    assertTrue(run("phq_createKpiWizard_getKpisByScopeId [" + scopeId + "]").startsWith("[{"));
    assertTrue(createInsight(scopeId, "GovOps Tom Insight").startsWith("ERROR"));
  }

  @Test
  void toggleDefaultsDecide() {
    run("as admin");
    // the color scheme toggle is on, so the branding's theme decides the governance page's icons
    String icon = json(LIST + "[\"\", \"\", " + PAGE + ", null, null, \"\", \"\"]").getAsJsonObject().getAsJsonArray("data")
        .get(0).getAsJsonObject().get("sourceIconImage").getAsString();
    // With the color scheme toggle on, the dark variant of the database icon is chosen.
    assertTrue(icon.endsWith("/database-dark.svg"), icon);
  }

  @Test
  void observersHearOfNewViewsAndInsights() {
    run("as maria");
    logId();
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    String view;
    String insight;
    try {
      // The observers report by printing to System.out, so it is swapped for a buffer and restored
      // in finally, even if a call throws.
      System.setOut(new PrintStream(printed, true));
      view = createView("GovOps Observed View");
      insight = createInsight(parse(view).getAsJsonObject().get("scopeId").getAsLong(), "GovOps Observed Insight");
    } finally {
      System.setOut(out);
    }
    // The scopeId goes in as the JsonElement's text, so the number appears as it prints in the
    // observer's map.
    assertTrue(printed.toString().contains("observed VIEW_CREATION {scopeId=" + parse(view).getAsJsonObject().get("scopeId") + "}"),
        printed::toString);
    assertTrue(printed.toString().contains("observed INSIGHT_CREATION {miningInsightId="
        + parse(insight).getAsJsonObject().get("insightId") + "}"), printed::toString);
  }
}
