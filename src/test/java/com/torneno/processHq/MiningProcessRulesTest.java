/*
 * Checks edge cases and refusals of the mining-process commands, reusing the record types, field
 * list, semantics, South filter and helpers of MiningProcessJobsTest through static imports. Most
 * tests send command lines through run, some after creating a process and switching users with
 * "as" lines, and assert on the JSON or ERROR text that comes back. Two tests call Java units
 * directly instead: one builds event logs in EventLogStore to feed ProcessAdHocEventsCalculator,
 * and the other passes a RecordField array to FormatSelectedMiningFieldsUtil.
 */
package com.torneno.processHq;

import static com.torneno.processHq.MiningProcessJobsTest.C;
import static com.torneno.processHq.MiningProcessJobsTest.E;
import static com.torneno.processHq.MiningProcessJobsTest.FIELDS;
import static com.torneno.processHq.MiningProcessJobsTest.SEMANTICS;
import static com.torneno.processHq.MiningProcessJobsTest.SOUTH;
import static com.torneno.processHq.MiningProcessJobsTest.create;
import static com.torneno.processHq.MiningProcessJobsTest.createLine;
import static com.torneno.processHq.MiningProcessJobsTest.giveAdHocEvent;
import static com.torneno.processHq.MiningProcessJobsTest.listen;
import static com.torneno.processHq.MiningProcessJobsTest.obj;
import static com.torneno.processHq.MiningProcessJobsTest.run;
import static com.torneno.processHq.MiningProcessJobsTest.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.RecordField;
import com.torneno.expr.LiteralObjectReferenceSpringConfig;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.processHq.messaging.process.MiningProcessUpdatedMessage;
import com.torneno.processHq.persistence.helper.ProcessAdHocEventsCalculator;
import com.torneno.processHq.utils.FormatSelectedMiningFieldsUtil;
import com.torneno.processminingclient.service.EventLogStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/**
 * The rules under the mining-process jobs: process names, unknown processes, currencies, sync failures,
 * first syncs, roles, data stewards, semantics, record counts, ad hoc event outliers and the selected-field paths of a new
 * process.
 */
class MiningProcessRulesTest {

  /** Eight cases A(i) X A(i+1) over eight activities A1..A8 (X in all but the skipped case); its ad hoc events. */
  static List<String> adHocEvents(String logId, int skipX) {
    // Builds eight cases where case i runs A(i), X, A(i % 8 + 1), so case 8 wraps back to A1.
    // skipX drops X from that one case, and 0 matches no case.
    List<List<String>> traces = new ArrayList<>();
    for (int i = 1; i <= 8; i++) {
      traces.add(i == skipX ? List.of("A" + i, "A" + (i % 8 + 1)) : List.of("A" + i, "X", "A" + (i % 8 + 1)));
    }
    // 9 distinct actions, A1 to A8 plus X, counted even when X is skipped in one case.
    return adHocEvents(logId, traces, 9);
  }

  /** The ad hoc events of a log with these traces, one case each. */
  static List<String> adHocEvents(String logId, List<List<String>> traces, int distinctActions) {
    List<Map<String, Object>> events = new ArrayList<>();
    List<Map<String, Object>> cases = new ArrayList<>();
    for (int i = 1; i <= traces.size(); i++) {
      // Case ids run c1, c2 and onward, following the 1-based index of the trace.
      cases.add(Map.of("caseId", "c" + i));
      List<String> trace = traces.get(i - 1);
      for (int j = 0; j < trace.size(); j++) {
        // Timestamps are 1000 * (10 * i + j) ms, so the second event of case 2 gets 21000. Events
        // within a case are one second apart in trace order, and cases of at most ten events don't
        // overlap.
        events.add(Map.of("caseId", "c" + i, "activity", trace.get(j), "timestamp", 1000L * (10 * i + j)));
      }
    }
    // Stores the events and cases under logId; the MiningProcess built next reaches them only
    // through that id.
    EventLogStore.put(logId, events, cases);
    MiningProcess process = new MiningProcess();
    process.setLogId(logId);
    // The case count and the distinct-action count come from the arguments, not from the events,
    // so callers must count the distinct activities themselves: 5 in the uneven test and 2 in the
    // pair test.
    process.setNumberOfCases((long) traces.size());
    process.setNumberOfDistinctActions(distinctActions);
    return HostSupport.host().getContext().getBean(ProcessAdHocEventsCalculator.class).calculateAdHocEvents(process);
  }

  @Test
  void anActivityBetweenAllOthersInMostCasesIsAdHoc() {
    // With skipX 0 every case has X between two different A activities, and X alone is reported.
    assertEquals(List.of("X"), adHocEvents("pjt-adhoc-all", 0));
    // in 7 of 8 cases X is not in more than 90% of them, though its 7 inputs and outputs still pass the edge test
    assertEquals(List.of(), adHocEvents("pjt-adhoc-seven", 3));
    // inputs are held to the input counts' threshold and outputs to the outputs'
    assertEquals(List.of("A0"), adHocEvents("pjt-adhoc-uneven", List.of(List.of("X", "A2", "A0", "A1"), List.of("X", "A0", "A0", "A2"),
        List.of("A0", "A3", "A0", "X")), 5));
    // one activity pair: a single count per side has no spread, and nothing stands out
    assertEquals(List.of(), adHocEvents("pjt-adhoc-pair", List.of(List.of("A", "B"), List.of("A", "B")), 2));
  }

  @Test
  void selectedFieldsAreKeyedByRelationshipPathAndTakeTrimmedOverrides() {
    // These equal C and E of the jobs test.
    String order = "a3f1c2d4-5e6f-4a1b-8c9d-0e1f2a3b4c01";
    String event = "b4e2d3c5-6f70-4b2c-9dae-1f203b4c5d02";
    var supplier = new LiteralObjectReferenceSpringConfig().portableRecordFieldDataSupplier();
    // The relationship path is null, one relationship UUID and empty respectively; only the
    // non-empty path changes the field's key.
    RecordField[] refs = {
        new RecordField("f0e2-timestamp", event, supplier, null),
        new RecordField("f0c1-region", event, supplier, List.of("c5f3e4d6-7081-4c3d-8ebf-20314c5d6e03")),
        new RecordField("f0c1-amount", order, supplier, List.of())};
    // The three dictionaries are, in order, name overrides keyed by field path, semantic names
    // keyed by field UUID, and description overrides keyed by field UUID.
    Map<String, List<MiningUserSelectedField>> byType = FormatSelectedMiningFieldsUtil.getMapOfRecordTypeUuidToSelectedFields(refs,
        ImmutableDictionary.of("c5f3e4d6-7081-4c3d-8ebf-20314c5d6e03/f0c1-region", " Region "),
        ImmutableDictionary.of("f0e2-timestamp", "COMPLETE", "f0c1-amount", "NUMERIC_ATTRIBUTE"),
        ImmutableDictionary.of("f0c1-amount", " Value "));
    // Lists are grouped by the record type each RecordField names and keep the array order, so
    // region, though an f0c1 field, sits second under the event type.
    MiningUserSelectedField time = byType.get(event).get(0);
    MiningUserSelectedField region = byType.get(event).get(1);
    MiningUserSelectedField amount = byType.get(order).get(0);
    // A field path is the relationship UUID, a slash, then the field UUID; with a null or empty
    // path it is the field UUID alone, as for amount.
    assertEquals("c5f3e4d6-7081-4c3d-8ebf-20314c5d6e03/f0c1-region", region.getFieldPath());
    // Override strings are trimmed.
    assertEquals("Region", region.getFieldNameOverride());
    // A field with no semantic entry gets a null override, not a default.
    assertNull(region.getSemanticOverride());
    assertEquals(MiningDataSemanticType.COMPLETE, time.getSemanticOverride());
    // Only the field with a timestamp semantic gets a timestamp field type; amount, with
    // NUMERIC_ATTRIBUTE, gets null.
    assertEquals("Timestamp", String.valueOf(time.getTimestampSemanticFieldType()));
    assertEquals("f0c1-amount", amount.getFieldPath());
    assertEquals("Value", amount.getDescriptionOverride());
    assertNull(amount.getTimestampSemanticFieldType());
    // A semantic name outside MiningDataSemanticType, here AMOUNT, raises
    // IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> FormatSelectedMiningFieldsUtil.getMapOfRecordTypeUuidToSelectedFields(refs,
        ImmutableDictionary.empty(), ImmutableDictionary.of("f0c1-amount", "AMOUNT"), ImmutableDictionary.empty()));
  }

  @Test
  void filteredCountTakesAnOmittedOrNullSemanticOverrideMapAsEmpty() {
    // Counts with the flag true and a filter on amount above 5000; the semantic override map is
    // then supplied three ways.
    String count = "phq_businessProcess_getMiningFilteredRecordDataCount [\"" + MiningProcessJobsTest.C + "\", \"" + MiningProcessJobsTest.E
        + "\", [" + MiningProcessJobsTest.FIELDS + "], true, \"{\\\"dataFilters\\\":[{\\\"fieldQueryInfo\\\":\\\"f0c1-amount\\\","
        + "\\\"operator\\\":\\\">\\\",\\\"value\\\":5000}]}\", \"\", null, null";
    // the events of the orders over 5000
    assertEquals("15", HostSupport.run(count + ", {}]"));
    // Leaving the map out, or passing null, counts the same as an empty map.
    assertEquals("15", HostSupport.run(count + "]"));
    assertEquals("15", HostSupport.run(count + ", null]"));
  }

  @Test
  void aTakenProcessNameIsRefusedAndAFreeOneIsSuggestedAsItIs() {
    create("PJT Rules Name", FIELDS, "");
    // A second create under a taken name is refused with an already-exists message.
    assertTrue(run(createLine("PJT Rules Name", FIELDS, "")).contains("already exists"));
    // An unused name is suggested unchanged, unlike a taken one, which gains -1.
    assertEquals("\"PJT Free\"", run("phq_businessProcess_getNextMiningProcessName [\"PJT Free\"]"));
  }

  @Test
  void lookupsOfAnUnknownProcessAnswerNullOrAnError() {
    run("as maria");
    // An unknown name answers JSON null.
    assertEquals("null", run("phq_getMiningUuidByName [\"PJT Nothing\"]"));
    // An unknown id answers ERROR text rather than false.
    assertTrue(run("phq_businessProcess_isProcessSyncInProgress [987654]").startsWith("ERROR"));
  }

  @Test
  void changesToAnUnknownProcessAreRefused() {
    run("as maria");
    // Refresh, update, alert removal and dismissal each refuse an unknown id or UUID with their
    // own message.
    assertTrue(run("phq_businessProcess_refreshMiningProcess [{\"miningProcessId\":987654}]").contains("\"success\":false"));
    assertTrue(run("phq_businessProcess_updateMiningProcessProperties [{\"miningProcessUuid\":\"nope\",\"updatedMiningProcessName\":\"a\","
        + "\"updatedMiningProcessDescription\":\"b\",\"updatedMiningProcessSyncSchedule\":null}]").contains("Could not find mining process"));
    assertTrue(run("phq_businessProcess_removeProcessFieldAlerts [\"PJT-no-uuid\", [1]]").contains("Failed"));
    assertTrue(run("phq_businessProcess_dismissAdHocEvents [987654]").contains("Failed to dismiss"));
  }

  @Test
  void aCurrencyCodeNotOfThreeLettersIsRefused() {
    run("as maria");
    // The code check comes before the process lookup: the UUID is unknown, yet the answer is about
    // the code.
    assertTrue(run("phq_businessProcess_updateMiningProcessCurrency [{\"miningProcessUuid\":\"nope\",\"isoCode\":\"EURO\"}]")
        .contains("not a valid ISO currency code"));
  }

  @Test
  void aScheduleTheSyncRefusesIsRecordedOnTheProcessAsASyncFailure() {
    // a weekly schedule without a day is refused by the sync: the reaction answers success, the process shows the failure
    create("PJT Failing", FIELDS, "");
    String uuid = uuid("PJT Failing");
    // WEEKLY with no day makes the sync fail, yet the update itself answers success.
    assertEquals("{\"success\":true}", run("phq_businessProcess_updateMiningProcessProperties [{\"miningProcessUuid\":\"" + uuid
        + "\",\"updatedMiningProcessName\":\"PJT Failing\",\"updatedMiningProcessDescription\":\"x\",\"updatedMiningProcessSyncSchedule\":"
        + "{\"@type\":\"ProcessMiningSyncScheduleDto\",\"activated\":true,\"frequency\":\"WEEKLY\"}}]"));
    JsonObject process = obj("phq_getMiningProcessByUuid [\"" + uuid + "\"]").getAsJsonObject("value");
    // The failure is recorded on the process: the sync status, the error code and the display name
    // of the user who made the change.
    assertEquals("SYNC_FAILED", process.get("syncStatus").getAsString());
    assertEquals("MINING_PROCESS_GENERIC_UPDATE_FAILURE", process.getAsJsonObject("mostRecentSyncError").get("errorCode").getAsString());
    assertEquals("Maria Lopez", process.get("failedUpdateByUserDisplayName").getAsString());
  }

  @Test
  void onlyTheFirstSyncMakesTheDefaultsAndOnlyLaterSyncsPublish() {
    // Registered before create so that any first-sync message would be caught.
    List<MiningProcessUpdatedMessage> received = listen("PJT_RULES_GROUP");
    int id = create("PJT First Sync", FIELDS, "");
    // The first sync sends no message for this process.
    assertTrue(received.stream().noneMatch(m -> m.getMiningProcessId() == id));
    run("phq_businessProcess_refreshMiningProcess [{\"miningProcessId\":" + id + "}]");
    // After a refresh there is still one scope, so the defaults are not made again.
    assertEquals(1, JsonParser.parseString(run("phq_scopeOverview_getAllScopesForProcess [" + id + "]")).getAsJsonArray().size());
  }

  @Test
  void aViewerSeesAProcessButOnlyItsAnalystsChangeIt() {
    int id = create("PJT Viewer", FIELDS, "");
    String uuid = uuid("PJT Viewer");
    // tom sees the process as a viewer (Business Analysts), not as an analyst
    run("as tom");
    JsonObject seen = obj("phq_getMiningProcessByUuid [\"" + uuid + "\"]").getAsJsonObject("value");
    // A member of the viewer group gets isUserViewer true and isUserAnalyst false.
    assertTrue(seen.get("isUserViewer").getAsBoolean());
    assertFalse(seen.get("isUserAnalyst").getAsBoolean());
    assertEquals("false", run("phq_businessProcess_isUserAnalystOfMiningProcess [" + id + "]"));
    // A viewer can't change the role map; the refusal names the missing analyst role.
    assertTrue(run("phq_businessProcess_setMiningProcessSecurity [{\"miningProcessId\":" + id + ",\"roleMapEntries\":["
        + "{\"roleName\":\"mining_process_analyst\",\"userOrGroup\":{\"@user\":\"tom\"}}]}]").contains("lacks the mining_process_analyst"));
    run("as admin");
    // Admin rights don't stand in for the analyst role when deleting.
    assertTrue(run("phq_businessProcess_deleteMiningProcess [{\"id\":" + id + "}]").contains("lacks the mining_process_analyst"));
  }

  @Test
  void aProcessWhoseFirstSyncFailedIsStillDeletedOnlyByItsAnalysts() {
    // an event filter the sync can't read: the process keeps no event log
    int id = create("PJT No Log", FIELDS, ",\"eventFilters\":\"nonsense((\"");
    run("as admin");
    // Even without an event log, deletion still requires the analyst role; the creating user then
    // deletes the process.
    assertTrue(run("phq_businessProcess_deleteMiningProcess [{\"id\":" + id + "}]").contains("lacks the mining_process_analyst"));
    run("as maria");
    assertEquals("{\"success\":true}", run("phq_businessProcess_deleteMiningProcess [{\"id\":" + id + "}]"));
  }

  @Test
  void removingAdHocEventsClearsThemOnEveryField() {
    int id = create("PJT Ad Hoc Fields", FIELDS, "");
    // The one event goes to every ACTION and EVENT_USER field, so removal has to clear more than
    // one field.
    giveAdHocEvent(id, -1, MiningDataSemanticType.ACTION, MiningDataSemanticType.EVENT_USER);
    assertEquals("{\"success\":true}", run("phq_businessProcess_removeAdHocEvents [" + id + "]"));
    assertTrue(run("phq_getMiningProcessByUuid [\"" + uuid("PJT Ad Hoc Fields") + "\"]").contains("\"adHocEvents\":[]"));
  }

  @Test
  void aRoleMapWithAnUnknownRoleIsRefused() {
    int id = create("PJT Role Names", FIELDS, "");
    // The refusal names the unknown role.
    assertTrue(run("phq_businessProcess_setMiningProcessSecurity [{\"miningProcessId\":" + id + ",\"roleMapEntries\":["
        + "{\"roleName\":\"no_role\",\"userOrGroup\":{\"@user\":\"tom\"}}]}]").contains("no_role"));
  }

  @Test
  void aDataStewardIsOneByTheRecordTypeRolesAndAGoneTypeCountsAsTheFlagSays() {
    // maria is data steward of Order only
    run("as maria");
    // The event type is not one the creating user stewards.
    assertEquals("false", run("phq_businessProcess_isCurrentUserDataStewardOfRecordType [\"" + E + "\", false]"));
    // For a record type that doesn't exist, the flag decides: false answers true, and true answers
    // false.
    assertEquals("true", run("phq_businessProcess_isCurrentUserDataStewardOfRecordType [\"PJT-gone\", false]"));
    assertEquals("false", run("phq_businessProcess_isCurrentUserDataStewardOfRecordType [\"PJT-gone\", true]"));
  }

  @Test
  void theDataStewardContextGrantsAccessOnlyForAProcessAndIsNotReentered() {
    create("PJT Steward Context", FIELDS, "");
    String uuid = uuid("PJT Steward Context");
    // maria, data steward of Order only, is no full viewer of Order Event outside a process's data steward context
    String access = "phq_businessProcess_doesCurrentUserHaveFullRecordViewerAccess(\"" + E + "\")";
    // Outside any process context, and in a context with a null process UUID, the user is not a
    // full viewer.
    assertEquals("false", run("= " + access));
    assertEquals("false", run("= phq_util_evalWithDataStewardSecurityContext(null, false, " + access + ")"));
    // Nesting the context inside itself fails with a re-enter message.
    assertTrue(run("= phq_util_evalWithDataStewardSecurityContext(null, false, phq_util_evalWithDataStewardSecurityContext(null, false, 1))")
        .contains("re-enter"));
    // Outside the steward context the preselected fields come back empty, unlike the nested call
    // in the jobs test.
    assertEquals("{\"preselectedFields\":[],\"filters\":{}}",
        run("= phq_businessProcess_getPreselectedFieldsAndFilters(\"" + uuid + "\", true)"));
  }

  @Test
  void aDefaultSemanticFollowsTheFieldTypeUnlessTheFieldHas4000Characters() {
    String t = "'type!{urn:torneno:types}";
    // Types are named by a type literal string; Timestamp defaults to COMPLETE.
    assertEquals("\"COMPLETE\"", run("= phq_bp_sem_getDefaultSemanticForField(" + t + "Timestamp')"));
    assertEquals("\"NUMERIC_ATTRIBUTE\"", run("= phq_bp_sem_getDefaultSemanticForField(" + t + "Decimal', 3999)"));
    // The second argument decides between numeric and descriptive: 3999 stays numeric, while 4000
    // becomes descriptive.
    assertEquals("\"DESCRIPTIVE_ATTRIBUTE\"", run("= phq_bp_sem_getDefaultSemanticForField(" + t + "Decimal', 4000)"));
    assertEquals("\"NUMERIC_ATTRIBUTE\"", run("= phq_businessProcess_getSemanticForFieldType(" + t + "Integer')"));
    // A timestamp may take START or COMPLETE.
    assertEquals("[\"START\",\"COMPLETE\"]", run("= phq_bp_sem_getValidSemanticsForType(" + t + "Timestamp', true, 0)"));
  }

  @Test
  void eventSemanticsNeedCaseIdActionAndAStartOrComplete() {
    assertEquals("true", run("phq_businessProcess_doesListIncludeAllRequiredEventSemantics [[\"CASE_ID\",\"ACTION\",\"COMPLETE\"]]"));
    // CASE_ID and ACTION without a START or COMPLETE fail the check.
    assertEquals("false", run("phq_businessProcess_doesListIncludeAllRequiredEventSemantics [[\"CASE_ID\",\"ACTION\"]]"));
  }

  @Test
  void anEventToCaseRelationshipIsFoundOnlyFromTheEventType() {
    run("as maria");
    // With the case type first and the event type second, no relationship is found.
    assertEquals("[]", run("phq_util_getEventToCaseRelationshipUuids [\"" + C + "\", \"" + E + "\"]"));
  }

  @Test
  void aRecordCountForAProcessNeedsItsAnalystAndOneWithoutAProcessTheCallersOwnAccess() {
    create("PJT Count Access", FIELDS, "");
    String uuid = uuid("PJT Count Access");
    // An empty process UUID makes the count use the caller's own access; the creating user counts
    // 56 rows of the event type.
    assertEquals("56", run("phq_businessProcess_getUnfilteredRecordDataCount [\"" + E + "\", \"\"]"));
    run("as admin");
    // Naming a process makes the count require that process's analyst role, so admin gets
    // InsufficientPrivileges.
    assertTrue(run("phq_businessProcess_getUnfilteredRecordDataCount [\"" + C + "\", \"" + uuid + "\"]").contains("InsufficientPrivileges"));
  }

  @Test
  void anUnknownRecordTypeHasNoDataAndAFilterOnAnUnknownFieldCountsNone() {
    run("as maria");
    // An unknown record type answers that it has no data rather than an error.
    assertEquals("false", run("phq_businessProcess_doesRecordTypeHaveData [\"PJT-no-type\", \"\"]"));
    // A filter on f0c1-gone, a field the case type lacks, counts 0.
    assertEquals("0", run("phq_businessProcess_getMiningFilteredRecordDataCount [\"" + C + "\", \"" + E + "\", [" + FIELDS + "], false, "
        + SOUTH.replace("region", "gone") + ", \"\", null, null, " + SEMANTICS + "]"));
  }

  @Test
  void aProcessWithACaseFilterSyncsOnlyTheFilteredCases() {
    create("PJT Counts South", FIELDS, ",\"caseFilters\":" + SOUTH);
    // The South case filter leaves 3 traces where the unfiltered process has 10.
    assertEquals(3, obj("phq_getMiningProcessByUuid [\"" + uuid("PJT Counts South") + "\"]").getAsJsonObject("value").get("numTraces").getAsInt());
  }
}
