/*
 * Checks edge cases of the governance and operations jobs against the same shared host, reusing
 * the fixtures and helpers of GovernanceAndOperationsJobsTest. Each check switches user first, so
 * results depend on the analyst, viewer or admin role then in force. The final test exercises the
 * action observer subject directly, outside the host. It drives Spring's thread-bound transaction
 * synchronization by hand to show that notifications made during a transaction wait for its
 * outcome.
 */
package com.torneno.processHq;

import static com.torneno.processHq.GovernanceAndOperationsJobsTest.LIST;
import static com.torneno.processHq.GovernanceAndOperationsJobsTest.METRICS_LOG;
import static com.torneno.processHq.GovernanceAndOperationsJobsTest.ORDER;
import static com.torneno.processHq.GovernanceAndOperationsJobsTest.ORDER_EVENT;
import static com.torneno.processHq.GovernanceAndOperationsJobsTest.PAGE;
import static com.torneno.processHq.GovernanceAndOperationsJobsTest.createInsight;
import static com.torneno.processHq.GovernanceAndOperationsJobsTest.createView;
import static com.torneno.processHq.GovernanceAndOperationsJobsTest.logId;
import static com.torneno.processHq.GovernanceAndOperationsJobsTest.metricsAppender;
import static com.torneno.processHq.GovernanceAndOperationsJobsTest.names;
import static com.torneno.processHq.GovernanceAndOperationsJobsTest.pageEvaluationsLogged;
import static com.torneno.processHq.GovernanceAndOperationsJobsTest.parse;
import static com.torneno.processHq.HostSupport.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torneno.generation.data.PipelineDataObserver;
import com.torneno.generation.services.GenerationPipelineController;
import com.torneno.processHq.actionObserver.PhqActionObserverSubjectImpl;
import com.torneno.processHq.actionObserver.observer.PhqAction;
import com.torneno.processHq.actionObserver.observer.PhqActionObserver;
import com.torneno.sailapp.monitoring.SailEvaluationMetricsObserver;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * The rules the governance, monitoring, authorization and action observer jobs rest on: the record type list's filters,
 * unknown record types, who sets data stewards, the data steward context, page metrics, refusals, the licence behind the
 * usage metrics, and when observers run.
 */
class GovernanceAndOperationsRulesTest {
  private static String run(String line) {
    return HostSupport.run(line);
  }

  @Test
  void recordTypeListSearchesFiltersPagesAndSorts() {
    run("as admin");
    // Order comes first in the default sort by name.
    JsonArray data = json(LIST + "[\"\", \"\", " + PAGE + ", null, null, \"\", \"\"]").getAsJsonObject().getAsJsonArray("data");
    // Order has a record-events configuration, Order Event none
    assertTrue(data.get(0).getAsJsonObject().get("hasRecordEvents").getAsBoolean());
    assertFalse(data.get(1).getAsJsonObject().get("hasRecordEvents").getAsBoolean());
    // The seventh argument filters on whether a record-events configuration exists.
    assertEquals(List.of("Order"), names("", "", PAGE + ", null, null, \"\", \"configured\""));
    assertEquals(List.of("Order Event"), names("", "", PAGE + ", null, null, \"\", \"not configured\""));
    assertEquals(List.of("Order Event"), names("EVENTS", "", PAGE + ", null, null, \"\", \"\""));
    assertEquals(List.of(), names("nothing like it", "", PAGE + ", null, null, \"\", \"\""));
    // An unknown source uuid filters out every type.
    assertEquals(List.of(), names("", "", PAGE + ", null, [\"other_db\"], \"\", \"\""));
    // The source type filter matches with the subtype written in capitals, while the list itself
    // reports the subtype in its own form.
    assertEquals(List.of("Order", "Order Event"), names("", "", PAGE
        + ", [{\"sourceType\":\"DATABASE\",\"sourceSubType\":\"MYSQL\"}], [\"orders_db\"], \"\", \"\""));
    // a start past the end shows the last page; sort descending by name
    assertEquals(2, json(LIST + "[\"\", \"\", {\"startIndex\":9,\"batchSize\":1}, null, null, \"\", \"\"]").getAsJsonObject()
        .get("startIndex").getAsInt());
    assertEquals(List.of("Order Event", "Order"),
        names("", "", "{\"startIndex\":1,\"batchSize\":5,\"sort\":[{\"field\":\"name\",\"ascending\":false}]}, null, null, \"\", \"\""));
  }

  @Test
  void unknownRecordTypesAndSourcesAnswerEmptyOrFail() {
    run("as maria");
    // Unknown inputs answer in different ways: an unknown stub gives an empty object, an unknown
    // source type gives null, and an unknown id or uuid gives a failure object. An empty uuid list
    // also fails.
    assertEquals("{}", run("phq_gov_getRecordTypeByUrlStub [\"no-such-stub\"]"));
    assertEquals("null", run("getDataSourceInfoFunction [\"" + ORDER + "\", \"orders_db\", \"NO_SUCH_TYPE\"]"));
    assertTrue(run("phq_gov_getRoleMapForGovernance [999]").startsWith("{\"success\":false"));
    assertTrue(run("phq_gov_setProdDataStewards_reaction [999, [], []]").contains("999"));
    assertTrue(run("phq_gov_setRecordNameOverride_reaction [\"no-such-uuid\", \"x\"]").startsWith("{\"success\":false"));
    assertTrue(run("phq_gov_setShowInDataFabricOverride_reaction [[], \"SHOW_IN_DATA_FABRIC\"]").startsWith("{\"success\":false"));
  }

  @Test
  void onlyAGovernorSetsDataStewardsAndAnEmptyBulkChangesNothing() {
    run("as maria");
    int groups = json("phq_gov_getRoleMapForGovernance [2]").getAsJsonObject().getAsJsonObject("groups")
        .getAsJsonArray("prodDataSteward").size();
    // An empty bulk call succeeds and leaves the group count as it was.
    assertEquals("{\"success\":true,\"value\":true}", run("phq_gov_bulkSetProdDataStewards_reaction [[2], [], []]"));
    assertEquals(groups, json("phq_gov_getRoleMapForGovernance [2]").getAsJsonObject().getAsJsonObject("groups")
        .getAsJsonArray("prodDataSteward").size());
    run("as tom");
    // The viewer is a data steward but still cannot set production stewards, so that takes a
    // governor.
    assertEquals("true", run("phq_gov_isCurrentUserDataSteward []"));
    assertTrue(run("phq_gov_setProdDataStewards_reaction [2, [], [\"tom\"]]").startsWith("{\"success\":false"));
    assertTrue(run("phq_gov_bulkSetProdDataStewards_reaction [[2], [], [\"tom\"]]").startsWith("{\"success\":false"));
    // The second argument evaluates the list as if for that user.
    assertTrue(names("", "maria", PAGE + ", null, null, \"\", \"\"").contains("Order Event"));
  }

  @Test
  void lastSyncTimesShowOnlyInADataStewardOrGovernorContext() {
    run("as admin");
    // Outside a steward or governor context, no sync times are returned.
    assertEquals("{}", run("phq_governance_getLastSyncedData [[1, 2]]"));
    JsonObject synced = json("= phq_util_evalWithDataStewardSecurityContext(null, true, phq_governance_getLastSyncedData(ids: 2))")
        .getAsJsonObject();
    // Id 2 is the event type, so its uuid is the only key.
    assertEquals(List.of(ORDER_EVENT), List.copyOf(synced.keySet()));
    // Named arguments with the governor flag give the same result as the positional steward form.
    assertEquals(synced, json("= phq_util_evalWithDataStewardSecurityContext(isDataGovernorContext: true, expression: "
        + "phq_governance_getLastSyncedData(ids: 2))"));
  }

  @Test
  void pageMetricsGoByTheKindOfProcessHqPage() {
    run("as admin");
    // The latency function needs an evaluation body.
    assertTrue(run("= dashboardsAndReports_latency()").startsWith("ERROR"));
    SailEvaluationMetricsObserver observer = HostSupport.host().getContext().getBean(SailEvaluationMetricsObserver.class);
    assertFalse(observer.canLog("/suite/sites/other/page/home"));
    // Each URL under process-hq maps to a page label by its path. A governance page several
    // segments deep still counts as DATA_GOVERNANCE, and an unknown path counts as OTHER.
    String[][] pages = {{"/process-hq/home", "HOME"}, {"/process-hq/process-insights", "PROCESS_INSIGHTS"},
        {"/process-hq/process/1/overview", "PROCESS"}, {"/process-hq/process/1/view/2", "VIEW"},
        {"/process-hq/a/b/c/d/governance", "DATA_GOVERNANCE"}, {"/process-hq/unknown", "OTHER"}};
    for (String[] page : pages) {
      assertTrue(observer.canLog(page[0]));
      assertEquals(1, pageEvaluationsLogged(page[0], page[1]), page[0]);
    }
  }

  @Test
  void aRefusedCheckTellsThatTheProcessCannotBeAccessed() {
    run("as maria");
    long scopeId = parse(createView("GovOps Refusal View")).getAsJsonObject().get("scopeId").getAsLong();
    long insightId = parse(createInsight(scopeId, "GovOps Refusal Insight")).getAsJsonObject().get("insightId").getAsLong();
    run("as tom");
    PrintStream err = System.err;
    ByteArrayOutputStream logged = new ByteArrayOutputStream();
    try {
      // The refusal reason is only logged to System.err, so that stream is captured while the
      // viewer tries the delete.
      System.setErr(new PrintStream(logged, true));
      assertEquals("{\"success\":false}", run("phq_analysis_deleteInsight [" + insightId + ", \"" + logId() + "\"]"));
    } finally {
      System.setErr(err);
    }
    assertTrue(logged.toString().contains("Unable to access mining process with logId " + logId()), logged::toString);
  }

  @Test
  void usageMetricsStayBehindTheAdvancedLicence() throws Exception {
    // Thread-safe because scheduler threads may append while the test thread reads.
    List<LoggingEvent> written = new CopyOnWriteArrayList<>();
    AppenderSkeleton appender = metricsAppender(written::add);
    try {
      // the schedulers run every 100 ms in the tests (monitoring.logPeriodMs), but the advanced licence toggle is off
      Thread.sleep(500);
    } finally {
      Logger.getLogger(METRICS_LOG).removeAppender(appender);
    }
    assertEquals(List.of(), written);
  }

  @Test
  void observersRunPerActionOnceAndOnlyAfterCommit() {
    List<Object> seen = new ArrayList<>();
    // The controller stub records each input instead of running a pipeline, so seen lists the
    // payloads that reached the observer.
    PhqActionObserver observer = new PhqActionObserver(new GenerationPipelineController() {
      @Override
      public void run(Object input, PipelineDataObserver dataObserver) {
        seen.add(input);
      }
    }) { };
    PhqActionObserverSubjectImpl subject = new PhqActionObserverSubjectImpl();
    subject.register(PhqAction.VIEW_CREATION, observer);
    subject.register(PhqAction.VIEW_CREATION, observer);
    // Registering the observer twice for one action still runs it once, and a registration under
    // null does not make it hear other actions.
    subject.register(null, observer);
    subject.notifyObservers(PhqAction.VIEW_CREATION, Map.of("scopeId", 1L));
    subject.notifyObservers(PhqAction.INSIGHT_CREATION, Map.of("miningInsightId", 2L));
    assertEquals(List.of(Map.of("scopeId", 1L)), seen);

    // With synchronization active, notifyObservers defers each run instead of running at once.
    TransactionSynchronizationManager.initSynchronization();
    TransactionSynchronizationManager.setActualTransactionActive(true);
    try {
      subject.notifyObservers(PhqAction.VIEW_CREATION, Map.of("scopeId", 3L));
      subject.notifyObservers(PhqAction.VIEW_CREATION, Map.of("scopeId", 4L));
      assertEquals(1, seen.size());
      // One synchronization per notification, in order. The rolled-back one never runs its
      // payload; the committed one does, giving scopeId 4.
      List<TransactionSynchronization> synchronizations = TransactionSynchronizationManager.getSynchronizations();
      synchronizations.get(0).afterCompletion(TransactionSynchronization.STATUS_ROLLED_BACK);
      synchronizations.get(1).afterCommit();
    } finally {
      // Cleared in finally because the synchronization state is bound to the thread and would leak
      // into later tests.
      TransactionSynchronizationManager.setActualTransactionActive(false);
      TransactionSynchronizationManager.clearSynchronization();
    }
    assertEquals(List.of(Map.of("scopeId", 1L), Map.of("scopeId", 4L)), seen);

    // After deregistering, a notification reaches nothing, so seen stays at 2.
    subject.deregister(PhqAction.VIEW_CREATION, observer);
    subject.notifyObservers(PhqAction.VIEW_CREATION, Map.of("scopeId", 5L));
    assertEquals(2, seen.size());
  }
}
