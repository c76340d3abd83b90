/*
 * Drives the mining-process commands end to end by sending text command lines through
 * HostSupport.run and parsing the JSON answers with Gson. Static helpers build the create command
 * over an event record type E and a case record type C, create a process as its analyst, look up a
 * process UUID by name, plant an ad hoc event on stored fields through the Spring context, and
 * subscribe a Kafka consumer to the process-updated topic. Each test creates its own process under
 * a distinct name and then calls further commands with its id or UUID. The helpers are static and
 * package-visible so MiningProcessRulesTest reuses them.
 */
package com.torneno.processHq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appian.kafka.KafkaConsumerProcessor;
import com.appian.kafka.KafkaTopicManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningProcessAdHocEvent;
import com.torneno.miningdatasync.data.MiningProcessServiceImpl;
import com.torneno.processHq.messaging.ProcessHqTopicNames;
import com.torneno.processHq.messaging.process.MiningProcessUpdatedMessage;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

/** The mining-process jobs on a process made over the stand-in's Order / Order Event record types. */
class MiningProcessJobsTest {
  /**
   * UUID of the event record type, passed as eventRecordTypeUuid and as the recordType of the four
   * f0e2 field references.
   */
  static final String E = "b4e2d3c5-6f70-4b2c-9dae-1f203b4c5d02";
  /**
   * UUID of the case record type, passed as caseRecordTypeUuid and as the recordType of the f0c1
   * field references.
   */
  static final String C = "a3f1c2d4-5e6f-4a1b-8c9d-0e1f2a3b4c01";
  /**
   * A Java literal of a quoted JSON string whose content is itself JSON with escaped quotes, so it
   * drops straight in as a string argument or as the caseFilters value; the filter keeps rows
   * whose f0c1-region equals South. The rules test replaces region with gone to filter on a field
   * the case type lacks.
   */
  static final String SOUTH = "\"{\\\"dataFilters\\\":[{\\\"fieldQueryInfo\\\":\\\"f0c1-region\\\",\\\"operator\\\":\\\"=\\\",\\\"value\\\":\\\"South\\\"}]}\"";

  static String run(String line) {
    return HostSupport.run(line);
  }

  /**
   * Parses the whole answer as JSON and needs it to be an object, so use it only for commands that
   * answer an object rather than a bare value or error text.
   */
  static JsonObject obj(String line) {
    return JsonParser.parseString(run(line)).getAsJsonObject();
  }

  static String refs(String type, String... fields) {
    return Stream.of(fields).map(f -> "{\"@recordField\":\"" + f + "\",\"recordType\":\"" + type + "\"}")
        .collect(Collectors.joining(","));
  }

  /**
   * Seven references, four on the event type and then three on the case type; callers wrap them in
   * [ ] and may append more after a leading comma.
   */
  static final String FIELDS = refs(E, "f0e2-orderId", "f0e2-activity", "f0e2-timestamp", "f0e2-performedBy") + ","
      + refs(C, "f0c1-id", "f0c1-region", "f0c1-amount");
  /**
   * Semantics are keyed by bare field UUID; f0c1-region and f0c1-amount have no entry here.
   */
  static final String SEMANTICS = "{\"f0e2-orderId\":\"CASE_ID\",\"f0e2-activity\":\"ACTION\",\"f0e2-timestamp\":\"COMPLETE\","
      + "\"f0e2-performedBy\":\"EVENT_USER\",\"f0c1-id\":\"CASE_ID\"}";

  /** The create line: maria analyst, Business Analysts viewers; extra holds more members of the argument. */
  static String createLine(String name, String fields, String extra) {
    // The analyst entry names a user and the viewer entry a group id. The
    // miningProcessIdToUpdateOrNull and caseFilters defaults are left out whenever extra names
    // that key, so extra can supply them without a duplicate key; eventFilters is always written
    // as empty, and extra follows it. For example, extra ",\"caseFilters\":" + SOUTH ends the
    // object with an empty eventFilters followed by the South case filter.
    return "phq_businessProcess_createOrUpdateMiningProcess [{\"eventRecordTypeUuid\":\"" + E + "\",\"caseRecordTypeUuid\":\""
        + C + "\",\"businessProcessName\":\"" + name + "\",\"businessProcessDescription\":\"Orders\",\"fieldReferences\":["
        + fields + "],\"fieldPathToSemanticOverrideMap\":" + SEMANTICS + ",\"roleMapEntriesForCreate\":["
        + "{\"roleName\":\"mining_process_analyst\",\"userOrGroup\":{\"@user\":\"maria\"}},"
        + "{\"roleName\":\"mining_process_viewer\",\"userOrGroup\":{\"@group\":102}}],\"isForAnalystEnhanceMode\":false"
        + (extra.contains("miningProcessIdToUpdateOrNull") ? "" : ",\"miningProcessIdToUpdateOrNull\":null")
        + (extra.contains("caseFilters") ? "" : ",\"caseFilters\":\"\"") + ",\"eventFilters\":\"\"" + extra + "}]";
  }

  /** Creates (as maria) and syncs a process; its id. */
  static int create(String name, String fields, String extra) {
    // Acts as the analyst user named in createLine, so after create returns every caller is acting
    // as that user.
    run("as maria");
    String out = run(createLine(name, fields, extra));
    // A create answers success with the new id even when its first sync fails, as the rules test
    // with an unreadable event filter shows; the full answer becomes the failure message.
    assertTrue(out.startsWith("{\"success\":true,\"miningProcessId\":"), out);
    return JsonParser.parseString(out).getAsJsonObject().get("miningProcessId").getAsInt();
  }

  /** Gives the process's fields of these semantics the ad hoc event "Check Credit" with this id. */
  static void giveAdHocEvent(int id, long eventId, MiningDataSemanticType... semantics) {
    // A single event object is shared by every matching field. Callers pass negative ids such as
    // -id or -1, and later assertions expect that id back in the adHocEvents JSON.
    MiningProcessAdHocEvent event = new MiningProcessAdHocEvent();
    event.setId(eventId);
    event.setEventName("Check Credit");
    // Reaches past the command interface into the service bean and edits the object that stored
    // returns. Every field of each provider whose semantic is among those given gets exactly this
    // one-event set, replacing any it had. Fields of other semantics are left untouched, and
    // passing no semantics changes nothing.
    HostSupport.host().getContext().getBean(MiningProcessServiceImpl.class).stored((long) id).getMiningProcessProviders().stream()
        .flatMap(p -> p.getMiningProcessFields().stream()).filter(f -> List.of(semantics).contains(f.getSemanticInMining()))
        .forEach(f -> f.setMiningProcessAdHocEvents(Set.of(event)));
  }

  static String uuid(String name) {
    // Reads the answer as a JSON string. An unknown name answers JSON null, as the rules test
    // shows, and Gson can't return that as a string, so this helper suits only names that exist.
    return JsonParser.parseString(run("phq_getMiningUuidByName [\"" + name + "\"]")).getAsString();
  }

  /** Registers a consumer of the process-updated topic in the given group; the messages it receives. */
  static List<MiningProcessUpdatedMessage> listen(String group) {
    // A copy-on-write list, so the consumer can append while a test streams over it without a
    // ConcurrentModificationException.
    List<MiningProcessUpdatedMessage> received = new CopyOnWriteArrayList<>();
    // Registers the processor below on the process-updated topic under the given group name; the
    // remaining arguments are fixed values.
    HostSupport.host().getContext().getBean(KafkaTopicManager.class).registerQueueConsumer(
        ProcessHqTopicNames.MINING_PROCESS_UPDATED_TOPIC_NAME, "pjt", 1, () -> 1L, () -> 1d, null,
        new KafkaConsumerProcessor<MiningProcessUpdatedMessage>() {
          public Class<MiningProcessUpdatedMessage> getSupportedMessageType() {
            return MiningProcessUpdatedMessage.class;
          }

          // Keeps every delivered message and reports the whole batch as processed by returning
          // its size.
          public int processMessages(List<MiningProcessUpdatedMessage> items) {
            received.addAll(items);
            return items.size();
          }

          public void onDeadLetteringDataItems(List<MiningProcessUpdatedMessage> items) {
          }
        }, group);
    return received;
  }

  @Test
  void createsUpdatesRefreshesAndDeletesAProcess() {
    // Create runs the first sync, which the next two assertions check through the sync status and
    // the trace count.
    int id = create("PJT Manage", FIELDS, "");
    String uuid = uuid("PJT Manage");
    JsonObject process = obj("phq_getMiningProcessByUuid [\"" + uuid + "\"]").getAsJsonObject("value");
    assertEquals("SYNC_SUCCEEDED", process.get("syncStatus").getAsString());
    assertEquals(10, process.get("numTraces").getAsInt());

    // A single update both renames the process and turns on a daily schedule with
    // scheduleTimeValue 3600000.
    assertEquals("{\"success\":true}", run("phq_businessProcess_updateMiningProcessProperties [{\"miningProcessUuid\":\"" + uuid
        + "\",\"updatedMiningProcessName\":\"PJT Managed\",\"updatedMiningProcessDescription\":\"new\",\"updatedMiningProcessSyncSchedule\":"
        + "{\"@type\":\"ProcessMiningSyncScheduleDto\",\"activated\":true,\"frequency\":\"DAILY\",\"scheduleTimeValue\":3600000}}]"));
    // The new name resolves to the same UUID, so a rename keeps the process identity.
    assertEquals(uuid, uuid("PJT Managed"));
    assertTrue(run("phq_businessProcess_getSyncScheduleForMiningProcess [" + id + "]").contains("\"scheduleTimeValue\":3600000"));

    assertEquals("{\"success\":true}", run("phq_businessProcess_updateMiningProcessCurrency [{\"miningProcessUuid\":\"" + uuid
        + "\",\"isoCode\":\"eur\"}]"));
    // The currency code sent in lower case is read back in upper case.
    assertEquals("\"EUR\"", run("phq_getMiningProcessCurrency [\"" + uuid + "\"]"));

    assertEquals("{\"success\":true}", run("phq_businessProcess_refreshMiningProcess [{\"miningProcessId\":" + id + "}]"));

    assertEquals("{\"success\":true}", run("phq_businessProcess_deleteMiningProcess [{\"id\":" + id + "}]"));
    // After deletion the UUID lookup answers success false, and no KPIs remain under the old id.
    assertEquals("{\"success\":false}", run("phq_getMiningProcessByUuid [\"" + uuid + "\"]"));
    assertEquals("[]", run("phq_kpiTab_getKpisByProcessId [" + id + "]"));
  }

  @Test
  void firstSyncGivesTheDefaultViewKpisAndAnalysisConfig() {
    int id = create("PJT Defaults", FIELDS, "");
    // The first sync leaves an All Cases scope, a default KPI tied to this id and an analysis
    // config in USD. The rules test shows that a refresh doesn't make these again.
    assertTrue(run("phq_scopeOverview_getAllScopesForProcess [" + id + "]").contains("\"name\":\"All Cases\""));
    String kpis = run("phq_kpiTab_getKpisByProcessId [" + id + "]");
    assertTrue(kpis.contains("\"defaultKpi\":true") && kpis.contains("\"miningProcessId\":" + id), kpis);
    String config = run("phq_processAnalysis_getAnalysisConfigForProcess [" + id + "]");
    assertTrue(config.contains("\"currency\":\"USD\"") && config.contains("\"name\":\"All Cases\""), config);
  }

  @Test
  void aLaterSyncPublishesProcessUpdated() {
    // Listening starts before create so that the refresh message is collected; the later filter on
    // id drops messages from other processes on the topic.
    List<MiningProcessUpdatedMessage> received = listen("PJT_GROUP");
    int id = create("PJT Kafka", FIELDS, "");
    run("phq_businessProcess_refreshMiningProcess [{\"miningProcessId\":" + id + "}]");
    List<MiningProcessUpdatedMessage> mine = received.stream().filter(m -> m.getMiningProcessId() == id).collect(Collectors.toList());
    // Exactly one message follows create plus one refresh, and the rules test shows the first sync
    // sends none, so this message comes from the refresh.
    assertEquals(1, mine.size());
    // The message's log id must equal the process's externalLogId, and its initiator must match
    // the fixed user UUID below.
    assertEquals(obj("phq_getMiningProcessByUuid [\"" + uuid("PJT Kafka") + "\"]").getAsJsonObject("value").get("externalLogId")
        .getAsString(), mine.get(0).getLogId());
    assertEquals("d1a0b1c2-0002-4000-8000-000000000002", mine.get(0).getInitiatorUserUuid());
  }

  @Test
  void listsAndFindsProcesses() {
    int id = create("PJT Lookup", FIELDS, "");
    String uuid = uuid("PJT Lookup");
    assertTrue(run("phq_getAllMiningProcesses").contains("\"uuid\":\"" + uuid + "\""));
    assertTrue(run("phq_getMostRecentlySyncedProcesses [1000]").contains("\"name\":\"PJT Lookup\""));
    // The name is taken, so the suggestion gains a -1 suffix; the rules test shows that a free
    // name comes back unchanged.
    assertEquals("\"PJT Lookup-1\"", run("phq_businessProcess_getNextMiningProcessName [\"PJT Lookup\"]"));
    assertEquals("false", run("phq_businessProcess_isProcessSyncInProgress [" + id + "]"));
    // A process created without a schedule reports this activated daily schedule with time value 0
    // and no id.
    assertEquals("{\"activated\":true,\"dayOfWeek\":null,\"frequency\":\"DAILY\",\"id\":null,\"scheduleTimeValue\":0}",
        run("phq_businessProcess_getSyncScheduleForMiningProcess [" + id + "]"));
    assertEquals("true", run("phq_businessProcess_canContactProcessMining"));
    assertEquals("\"USD\"", run("phq_getMiningProcessCurrency [\"" + uuid + "\"]"));
  }

  @Test
  void tellsTheFieldsAttributesAndSemanticsOfAProcess() {
    // Overrides are keyed by field UUID: the region description is padded with spaces, and the
    // amount field gets a new name.
    int id = create("PJT Fields", FIELDS, ",\"fieldPathToDescriptionOverrideMap\":{\"f0c1-region\":\" Sales region \"},"
        + "\"fieldPathToFieldRenameMap\":{\"f0c1-amount\":\"Order value\"}");
    String uuid = uuid("PJT Fields");
    String logId = obj("phq_getMiningProcessByUuid [\"" + uuid + "\"]").getAsJsonObject("value").get("externalLogId").getAsString();
    // The description comes back trimmed and keyed by the field name region, not by its UUID.
    assertEquals("{\"region\":\"Sales region\"}", run("phq_bp_attr_getCaseAttributeDescriptionsForProcess [" + id + "]"));
    assertTrue(run("phq_getNumericCaseAttributeFields [\"" + logId + "\"]").contains("\"processMiningName\":\"Order value\""));
    String categorical = run("phq_getCategoricalAttributeFields [\"" + logId + "\"]");
    // The categorical list holds region and the field whose semantic is EVENT_USER.
    assertTrue(categorical.contains("\"processMiningName\":\"region\"") && categorical.contains("\"semantic\":\"EVENT_USER\""), categorical);
    // Record types come back with the event type first and the case type second.
    assertEquals("[\"" + E + "\",\"" + C + "\"]", run("phq_getAllRecordTypeUuidsForProcess [\"" + uuid + "\"]"));
    assertEquals("false", run("phq_businessProcess_isProcessConfiguredWithDualTimestamp [\"" + logId + "\"]"));
    assertEquals("false", run("phq_businessProcess_isActivityFieldCustomAttribute [\"" + uuid + "\"]"));
    // the preselected fields show in the data steward context
    String preselected = "phq_businessProcess_getPreselectedFieldsAndFilters(\"" + uuid + "\", true)";
    // The preselected-fields call runs nested inside this process's data steward context; the
    // rules test shows the same call outside it answers no fields.
    String event = run("= phq_util_evalWithDataStewardSecurityContext(\"" + uuid + "\", false, " + preselected + ")");
    assertTrue(event.contains("\"uuid\":\"f0e2-activity\",\"name\":\"activity\"") && event.contains("\"semantic\":\"ACTION\""), event);
    assertTrue(run("phq_businessProcess_getAllInitiallySelectedFields [true, \"" + E + "\", false, \"" + C + "\"]")
        .contains("\"uuid\":\"f0e2-orderId\",\"name\":\"orderId\",\"description\":\"\",\"isNameOverridden\":false,"
            + "\"isDescriptionOverridden\":false,\"overriddenFieldPath\":null,\"semantic\":\"CASE_ID\""));
    // Asked from event type to case type, this finds one relationship; the rules test shows the
    // reverse order finds none.
    assertEquals("[\"c5f3e4d6-7081-4c3d-8ebf-20314c5d6e03\"]", run("phq_util_getEventToCaseRelationshipUuids [\"" + E + "\", \"" + C + "\"]"));
  }

  @Test
  void countsRecordRowsWithAndWithoutTheProcessFilters() {
    create("PJT Counts", FIELDS, "");
    String uuid = uuid("PJT Counts");
    // With no filter the case type counts 10 rows.
    assertEquals("10", run("phq_businessProcess_getUnfilteredRecordDataCount [\"" + C + "\", \"" + uuid + "\"]"));
    assertEquals("true", run("phq_businessProcess_doesRecordTypeHaveData [\"" + C + "\", \"" + uuid + "\"]"));
    String count = "phq_businessProcess_getMiningFilteredRecordDataCount [\"" + C + "\", \"" + E + "\", [" + FIELDS + "], ";
    // The same South filter counts 18 with the flag true and 3 with it false. The 3 matches the
    // traces of a process synced with that case filter, and the rules test reads a count with the
    // flag true as the events of the filtered orders.
    assertEquals("18", run(count + "true, " + SOUTH + ", \"\", null, null, " + SEMANTICS + "]"));
    assertEquals("3", run(count + "false, " + SOUTH + ", \"\", null, null, " + SEMANTICS + "]"));
  }

  @Test
  void rolesAndDataStewardChecksDifferByUser() {
    int id = create("PJT Roles", FIELDS, "");
    String uuid = uuid("PJT Roles");
    // Built here but sent only after the checks below, this replaces the whole role map: the map
    // read afterwards lists just the two analyst entries, and the viewer group is gone.
    String setAnalysts = "phq_businessProcess_setMiningProcessSecurity [{\"miningProcessId\":" + id + ",\"roleMapEntries\":["
        + "{\"roleName\":\"mining_process_analyst\",\"userOrGroup\":{\"@user\":\"maria\"}},"
        + "{\"roleName\":\"mining_process_analyst\",\"userOrGroup\":{\"@user\":\"tom\"}}]}]";
    assertEquals("true", run("phq_businessProcess_isUserAnalystOfMiningProcess [" + id + "]"));
    // The creating user is an analyst and a data steward of the case record type.
    assertEquals("true", run("phq_isUserDataStewardOfCaseRecordOfMiningProcess [" + id + "]"));
    assertEquals("true", run("phq_businessProcess_isUserDataStewardOfRecordTypeForGovernance [\"" + E + "\", \"tom\"]"));
    // One steward entry holds a group id and the other a user name.
    assertEquals("[{\"inherited\":false,\"roleName\":\"record_type_prod_data_steward\",\"userOrGroup\":105},"
        + "{\"inherited\":false,\"roleName\":\"record_type_data_steward\",\"userOrGroup\":\"maria\"}]",
        run("phq_businessProcess_getDataStewardRoleMapEntriesForMiningProcess [" + id + ", null]"));
    // maria steward of Order only: full viewer of Order Event inside the process's data steward context
    String access = "phq_businessProcess_doesCurrentUserHaveFullRecordViewerAccess(\"" + E + "\")";
    // Inside this process's data steward context the creating user, steward of the case type only,
    // is a full viewer of the event type. The rules test shows the same check outside the context
    // answers false.
    assertEquals("true", run("= phq_util_evalWithDataStewardSecurityContext(\"" + uuid + "\", false, " + access + ")"));
    assertEquals("{\"success\":true}", run(setAnalysts));
    assertEquals("{\"entries\":[{\"inherited\":false,\"roleName\":\"mining_process_analyst\",\"userOrGroup\":\"maria\"},"
        + "{\"inherited\":false,\"roleName\":\"mining_process_analyst\",\"userOrGroup\":\"tom\"}],\"inherit\":false}",
        run("phq_businessProcess_getRoleMapForMiningProcess [" + id + "]"));
    // After the switch, the second analyst added above is both an analyst and a data steward of
    // the event type.
    run("as tom");
    assertEquals("true", run("phq_businessProcess_isUserAnalystOfMiningProcess [" + id + "]"));
    assertEquals("true", run("phq_businessProcess_isCurrentUserDataStewardOfRecordType [\"" + E + "\", false]"));
  }

  @Test
  void dismissesAndRemovesAdHocEventsAndFieldAlerts() {
    // One extra reference points to f0c1-gone, a field the case type lacks, so the first sync
    // raises a FIELD_NOT_FOUND alert on it.
    int id = create("PJT AdHoc", FIELDS + "," + refs(C, "f0c1-gone"), "");
    String uuid = uuid("PJT AdHoc");
    String get = "phq_getMiningProcessByUuid [\"" + uuid + "\"]";
    JsonObject alert = obj(get).getAsJsonObject("value").getAsJsonArray("fieldAlerts").get(0).getAsJsonObject();
    assertEquals("FIELD_NOT_FOUND", alert.get("alertType").getAsString());
    assertEquals("f0c1-gone", alert.get("fieldName").getAsString());
    // The alert id is copied from the JSON as it stands and sent in a list of ids.
    assertEquals("{\"success\":true}", run("phq_businessProcess_removeProcessFieldAlerts [\"" + uuid + "\", [" + alert.get("id") + "]]"));
    assertEquals(0, obj(get).getAsJsonObject("value").getAsJsonArray("fieldAlerts").size());

    // the Order data has no ad hoc activity: give the activity field one, as a sync with one would
    giveAdHocEvent(id, -(long) id, MiningDataSemanticType.ACTION);
    // Dismissing keeps the event listed with isDismissed true, while removing empties the list.
    assertEquals("{\"success\":true}", run("phq_businessProcess_dismissAdHocEvents [" + id + "]"));
    assertTrue(run(get).contains("\"adHocEvents\":[{\"eventName\":\"Check Credit\",\"id\":" + -id + ",\"isDismissed\":true}]"));
    assertEquals("{\"success\":true}", run("phq_businessProcess_removeAdHocEvents [" + id + "]"));
    assertTrue(run(get).contains("\"adHocEvents\":[]"));
  }
}
