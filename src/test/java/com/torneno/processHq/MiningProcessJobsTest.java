package com.torneno.processHq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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

/** The mining-process jobs (J01-J06, J10, J11) on a process made over the stand-in's Order / Order Event record types. */
class MiningProcessJobsTest {
  static final String E = "b4e2d3c5-6f70-4b2c-9dae-1f203b4c5d02";
  static final String C = "a3f1c2d4-5e6f-4a1b-8c9d-0e1f2a3b4c01";
  static final String SOUTH = "\"{\\\"dataFilters\\\":[{\\\"fieldQueryInfo\\\":\\\"f0c1-region\\\",\\\"operator\\\":\\\"=\\\",\\\"value\\\":\\\"South\\\"}]}\"";

  static String run(String line) {
    return HostSupport.run(line);
  }

  static JsonObject obj(String line) {
    return JsonParser.parseString(run(line)).getAsJsonObject();
  }

  static String refs(String type, String... fields) {
    return Stream.of(fields).map(f -> "{\"@recordField\":\"" + f + "\",\"recordType\":\"" + type + "\"}")
        .collect(Collectors.joining(","));
  }

  static final String FIELDS = refs(E, "f0e2-orderId", "f0e2-activity", "f0e2-timestamp", "f0e2-performedBy") + ","
      + refs(C, "f0c1-id", "f0c1-region", "f0c1-amount");
  static final String SEMANTICS = "{\"f0e2-orderId\":\"CASE_ID\",\"f0e2-activity\":\"ACTION\",\"f0e2-timestamp\":\"COMPLETE\","
      + "\"f0e2-performedBy\":\"EVENT_USER\",\"f0c1-id\":\"CASE_ID\"}";

  /** The create line: maria analyst, Business Analysts viewers; extra holds more members of the argument. */
  static String createLine(String name, String fields, String extra) {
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
    run("as maria");
    String out = run(createLine(name, fields, extra));
    assertTrue(out.startsWith("{\"success\":true,\"miningProcessId\":"), out);
    return JsonParser.parseString(out).getAsJsonObject().get("miningProcessId").getAsInt();
  }

  static String uuid(String name) {
    return JsonParser.parseString(run("phq_getMiningUuidByName [\"" + name + "\"]")).getAsString();
  }

  @Test
  void j05CreatesUpdatesRefreshesAndDeletesAProcess() {
    int id = create("PJT Manage", FIELDS, "");
    assertTrue(run(createLine("PJT Manage", FIELDS, "")).contains("already exists"));
    String uuid = uuid("PJT Manage");
    JsonObject process = obj("phq_getMiningProcessByUuid [\"" + uuid + "\"]").getAsJsonObject("value");
    assertEquals("SYNC_SUCCEEDED", process.get("syncStatus").getAsString());
    assertEquals(10, process.get("numTraces").getAsInt());

    assertEquals("{\"success\":true}", run("phq_businessProcess_updateMiningProcessProperties [{\"miningProcessUuid\":\"" + uuid
        + "\",\"updatedMiningProcessName\":\"PJT Managed\",\"updatedMiningProcessDescription\":\"new\",\"updatedMiningProcessSyncSchedule\":"
        + "{\"@type\":\"ProcessMiningSyncScheduleDto\",\"activated\":true,\"frequency\":\"DAILY\",\"scheduleTimeValue\":3600000}}]"));
    assertEquals(uuid, uuid("PJT Managed"));
    assertTrue(run("phq_businessProcess_getSyncScheduleForMiningProcess [" + id + "]").contains("\"frequency\":\"DAILY\""));

    assertEquals("{\"success\":true}", run("phq_businessProcess_updateMiningProcessCurrency [{\"miningProcessUuid\":\"" + uuid
        + "\",\"isoCode\":\"eur\"}]"));
    assertEquals("\"EUR\"", run("phq_getMiningProcessCurrency [\"" + uuid + "\"]"));
    assertTrue(run("phq_businessProcess_updateMiningProcessCurrency [{\"miningProcessUuid\":\"" + uuid + "\",\"isoCode\":\"EURO\"}]")
        .contains("not a valid ISO currency code"));

    assertEquals("{\"success\":true}", run("phq_businessProcess_refreshMiningProcess [{\"miningProcessId\":" + id + "}]"));
    assertTrue(run("phq_businessProcess_refreshMiningProcess [{\"miningProcessId\":987654}]").contains("\"success\":false"));

    run("as admin");
    assertTrue(run("phq_businessProcess_deleteMiningProcess [{\"id\":" + id + "}]").contains("lacks the mining_process_analyst"));
    run("as maria");
    assertEquals("{\"success\":true}", run("phq_businessProcess_deleteMiningProcess [{\"id\":" + id + "}]"));
    assertEquals("{\"success\":false}", run("phq_getMiningProcessByUuid [\"" + uuid + "\"]"));
    assertEquals("[]", run("phq_kpiTab_getKpisByProcessId [" + id + "]"));
  }

  @Test
  void j05SyncAndScheduleFailuresAreRecordedOnTheProcess() {
    // a weekly schedule without a day is refused by the sync stand-in: the reaction answers success, the process shows the failure
    int id = create("PJT Failing", FIELDS, "");
    String uuid = uuid("PJT Failing");
    assertEquals("{\"success\":true}", run("phq_businessProcess_updateMiningProcessProperties [{\"miningProcessUuid\":\"" + uuid
        + "\",\"updatedMiningProcessName\":\"PJT Failing\",\"updatedMiningProcessDescription\":\"x\",\"updatedMiningProcessSyncSchedule\":"
        + "{\"@type\":\"ProcessMiningSyncScheduleDto\",\"activated\":true,\"frequency\":\"WEEKLY\"}}]"));
    JsonObject process = obj("phq_getMiningProcessByUuid [\"" + uuid + "\"]").getAsJsonObject("value");
    assertEquals("SYNC_FAILED", process.get("syncStatus").getAsString());
    assertEquals("MINING_PROCESS_GENERIC_UPDATE_FAILURE", process.getAsJsonObject("mostRecentSyncError").get("errorCode").getAsString());
    assertEquals("Maria Lopez", process.get("failedUpdateByUserDisplayName").getAsString());
    // an update of an unknown process is an error result
    assertTrue(run("phq_businessProcess_updateMiningProcessProperties [{\"miningProcessUuid\":\"nope\",\"updatedMiningProcessName\":\"a\","
        + "\"updatedMiningProcessDescription\":\"b\",\"updatedMiningProcessSyncSchedule\":null}]").contains("Could not find mining process"));
    // an update that drops the activity field fails its sync
    String noActivity = refs(E, "f0e2-orderId", "f0e2-timestamp") + "," + refs(C, "f0c1-id");
    assertEquals("{\"success\":true}", run(createLine("PJT Failing", noActivity, ",\"miningProcessIdToUpdateOrNull\":" + id)));
    assertEquals("SYNC_FAILED", obj("phq_getMiningProcessByUuid [\"" + uuid + "\"]").getAsJsonObject("value").get("syncStatus").getAsString());
  }

  @Test
  void j10FirstSyncGivesTheDefaultViewKpisAndAnalysisConfig() {
    int id = create("PJT Defaults", FIELDS, "");
    assertTrue(run("phq_scopeOverview_getAllScopesForProcess [" + id + "]").contains("\"name\":\"All Cases\""));
    String kpis = run("phq_kpiTab_getKpisByProcessId [" + id + "]");
    assertTrue(kpis.contains("\"defaultKpi\":true") && kpis.contains("\"miningProcessId\":" + id), kpis);
    String config = run("phq_processAnalysis_getAnalysisConfigForProcess [" + id + "]");
    assertTrue(config.contains("\"currency\":\"USD\"") && config.contains("\"name\":\"All Cases\""), config);
    // a later sync makes no second default view
    run("phq_businessProcess_refreshMiningProcess [{\"miningProcessId\":" + id + "}]");
    assertEquals(1, JsonParser.parseString(run("phq_scopeOverview_getAllScopesForProcess [" + id + "]")).getAsJsonArray().size());
  }

  @Test
  void j11EachSyncButTheFirstPublishesProcessUpdated() {
    List<MiningProcessUpdatedMessage> received = new CopyOnWriteArrayList<>();
    HostSupport.host().getContext().getBean(KafkaTopicManager.class).registerQueueConsumer(
        ProcessHqTopicNames.MINING_PROCESS_UPDATED_TOPIC_NAME, "pjt", 1, () -> 1L, () -> 1d, null,
        new KafkaConsumerProcessor<MiningProcessUpdatedMessage>() {
          public Class<MiningProcessUpdatedMessage> getSupportedMessageType() {
            return MiningProcessUpdatedMessage.class;
          }

          public int processMessages(List<MiningProcessUpdatedMessage> items) {
            received.addAll(items);
            return items.size();
          }

          public void onDeadLetteringDataItems(List<MiningProcessUpdatedMessage> items) {
          }
        }, "PJT_GROUP");
    int id = create("PJT Kafka", FIELDS, "");
    assertTrue(received.stream().noneMatch(m -> m.getMiningProcessId() == id));
    run("phq_businessProcess_refreshMiningProcess [{\"miningProcessId\":" + id + "}]");
    List<MiningProcessUpdatedMessage> mine = received.stream().filter(m -> m.getMiningProcessId() == id).collect(Collectors.toList());
    assertEquals(1, mine.size());
    assertEquals(obj("phq_getMiningProcessByUuid [\"" + uuid("PJT Kafka") + "\"]").getAsJsonObject("value").get("externalLogId")
        .getAsString(), mine.get(0).getLogId());
    assertEquals("d1a0b1c2-0002-4000-8000-000000000002", mine.get(0).getInitiatorUserUuid());
  }

  @Test
  void j01ListsAndFindsProcesses() {
    int id = create("PJT Lookup", FIELDS, "");
    String uuid = uuid("PJT Lookup");
    assertTrue(run("phq_getAllMiningProcesses").contains("\"uuid\":\"" + uuid + "\""));
    assertTrue(run("phq_getMostRecentlySyncedProcesses [1000]").contains("\"name\":\"PJT Lookup\""));
    assertEquals("null", run("phq_getMiningUuidByName [\"PJT Nothing\"]"));
    assertEquals("{\"success\":false}", run("phq_getMiningProcessByUuid [\"PJT-no-uuid\"]"));
    assertEquals("\"PJT Lookup-1\"", run("phq_businessProcess_getNextMiningProcessName [\"PJT Lookup\"]"));
    assertEquals("\"PJT Free\"", run("phq_businessProcess_getNextMiningProcessName [\"PJT Free\"]"));
    assertEquals("false", run("phq_businessProcess_isProcessSyncInProgress [" + id + "]"));
    assertTrue(run("phq_businessProcess_isProcessSyncInProgress [987654]").startsWith("ERROR"));
    assertEquals("{\"activated\":true,\"dayOfWeek\":null,\"frequency\":\"DAILY\",\"id\":null,\"scheduleTimeValue\":0}",
        run("phq_businessProcess_getSyncScheduleForMiningProcess [" + id + "]"));
    assertEquals("true", run("phq_businessProcess_canContactProcessMining"));
    assertEquals("\"USD\"", run("phq_getMiningProcessCurrency [\"" + uuid + "\"]"));
    // tom sees the process as a viewer (Business Analysts), not as an analyst
    run("as tom");
    JsonObject seen = obj("phq_getMiningProcessByUuid [\"" + uuid + "\"]").getAsJsonObject("value");
    assertTrue(seen.get("isUserViewer").getAsBoolean());
    assertFalse(seen.get("isUserAnalyst").getAsBoolean());
  }

  @Test
  void j02TellsTheFieldsAttributesAndSemanticsOfAProcess() {
    int id = create("PJT Fields", FIELDS, ",\"fieldPathToDescriptionOverrideMap\":{\"f0c1-region\":\" Sales region \"},"
        + "\"fieldPathToFieldRenameMap\":{\"f0c1-amount\":\"Order value\"}");
    String uuid = uuid("PJT Fields");
    String logId = obj("phq_getMiningProcessByUuid [\"" + uuid + "\"]").getAsJsonObject("value").get("externalLogId").getAsString();
    assertEquals("{\"region\":\"Sales region\"}", run("phq_bp_attr_getCaseAttributeDescriptionsForProcess [" + id + "]"));
    assertTrue(run("phq_getNumericCaseAttributeFields [\"" + logId + "\"]").contains("\"processMiningName\":\"Order value\""));
    String categorical = run("phq_getCategoricalAttributeFields [\"" + logId + "\"]");
    assertTrue(categorical.contains("\"processMiningName\":\"region\"") && categorical.contains("\"semantic\":\"EVENT_USER\""), categorical);
    assertEquals("[\"" + E + "\",\"" + C + "\"]", run("phq_getAllRecordTypeUuidsForProcess [\"" + uuid + "\"]"));
    assertEquals("false", run("phq_businessProcess_isProcessConfiguredWithDualTimestamp [\"" + logId + "\"]"));
    assertEquals("false", run("phq_businessProcess_isActivityFieldCustomAttribute [\"" + uuid + "\"]"));
    // the preselected fields only show in the data steward context
    String preselected = "phq_businessProcess_getPreselectedFieldsAndFilters(\"" + uuid + "\", true)";
    assertEquals("{\"preselectedFields\":[],\"filters\":{}}", run("= " + preselected));
    String event = run("= phq_util_evalWithDataStewardSecurityContext(\"" + uuid + "\", false, " + preselected + ")");
    assertTrue(event.contains("\"uuid\":\"f0e2-activity\",\"name\":\"activity\"") && event.contains("\"semantic\":\"ACTION\""), event);
    assertTrue(run("phq_businessProcess_getAllInitiallySelectedFields [true, \"" + E + "\", false, \"" + C + "\"]")
        .contains("\"uuid\":\"f0e2-orderId\",\"name\":\"orderId\",\"description\":\"\",\"isNameOverridden\":false,"
            + "\"isDescriptionOverridden\":false,\"overriddenFieldPath\":null,\"semantic\":\"CASE_ID\""));
    assertEquals("[\"c5f3e4d6-7081-4c3d-8ebf-20314c5d6e03\"]", run("phq_util_getEventToCaseRelationshipUuids [\"" + E + "\", \"" + C + "\"]"));
    assertEquals("[]", run("phq_util_getEventToCaseRelationshipUuids [\"" + C + "\", \"" + E + "\"]"));
    String t = "'type!{urn:torneno:types}";
    assertEquals("\"COMPLETE\"", run("= phq_bp_sem_getDefaultSemanticForField(" + t + "Timestamp')"));
    assertEquals("\"NUMERIC_ATTRIBUTE\"", run("= phq_bp_sem_getDefaultSemanticForField(" + t + "Decimal', 3999)"));
    assertEquals("\"DESCRIPTIVE_ATTRIBUTE\"", run("= phq_bp_sem_getDefaultSemanticForField(" + t + "Decimal', 4000)"));
    assertEquals("[\"START\",\"COMPLETE\"]", run("= phq_bp_sem_getValidSemanticsForType(" + t + "Timestamp', true, 0)"));
    assertEquals("\"NUMERIC_ATTRIBUTE\"", run("= phq_businessProcess_getSemanticForFieldType(" + t + "Integer')"));
    assertEquals("true", run("phq_businessProcess_doesListIncludeAllRequiredEventSemantics [[\"CASE_ID\",\"ACTION\",\"COMPLETE\"]]"));
    assertEquals("false", run("phq_businessProcess_doesListIncludeAllRequiredEventSemantics [[\"CASE_ID\",\"ACTION\"]]"));
  }

  @Test
  void j03CountsRecordRowsWithAndWithoutTheProcessFilters() {
    create("PJT Counts", FIELDS, "");
    String uuid = uuid("PJT Counts");
    assertEquals("56", run("phq_businessProcess_getUnfilteredRecordDataCount [\"" + E + "\", \"\"]"));
    assertEquals("10", run("phq_businessProcess_getUnfilteredRecordDataCount [\"" + C + "\", \"" + uuid + "\"]"));
    assertEquals("true", run("phq_businessProcess_doesRecordTypeHaveData [\"" + C + "\", \"" + uuid + "\"]"));
    assertEquals("false", run("phq_businessProcess_doesRecordTypeHaveData [\"PJT-no-type\", \"\"]"));
    String count = "phq_businessProcess_getMiningFilteredRecordDataCount [\"" + C + "\", \"" + E + "\", [" + FIELDS + "], ";
    assertEquals("56", run(count + "true, \"\", \"\", null, null, " + SEMANTICS + "]"));
    assertEquals("18", run(count + "true, " + SOUTH + ", \"\", null, null, " + SEMANTICS + "]"));
    assertEquals("3", run(count + "false, " + SOUTH + ", \"\", null, null, " + SEMANTICS + "]"));
    assertEquals("0", run(count + "false, " + SOUTH.replace("region", "gone") + ", \"\", null, null, " + SEMANTICS + "]"));
    // a process made with the filter syncs only the filtered cases
    create("PJT Counts South", FIELDS, ",\"caseFilters\":" + SOUTH);
    assertEquals(3, obj("phq_getMiningProcessByUuid [\"" + uuid("PJT Counts South") + "\"]").getAsJsonObject("value").get("numTraces").getAsInt());
    run("as admin");
    assertTrue(run("phq_businessProcess_getUnfilteredRecordDataCount [\"" + C + "\", \"" + uuid + "\"]").contains("InsufficientPrivileges"));
  }

  @Test
  void j04RolesAndDataStewardChecksDifferByUser() {
    int id = create("PJT Roles", FIELDS, "");
    String uuid = uuid("PJT Roles");
    String setAnalysts = "phq_businessProcess_setMiningProcessSecurity [{\"miningProcessId\":" + id + ",\"roleMapEntries\":["
        + "{\"roleName\":\"mining_process_analyst\",\"userOrGroup\":{\"@user\":\"maria\"}},"
        + "{\"roleName\":\"mining_process_analyst\",\"userOrGroup\":{\"@user\":\"tom\"}}]}]";
    assertEquals("true", run("phq_businessProcess_isUserAnalystOfMiningProcess [" + id + "]"));
    assertEquals("true", run("phq_isUserDataStewardOfCaseRecordOfMiningProcess [" + id + "]"));
    assertEquals("false", run("phq_businessProcess_isCurrentUserDataStewardOfRecordType [\"" + E + "\", false]"));
    assertEquals("true", run("phq_businessProcess_isCurrentUserDataStewardOfRecordType [\"PJT-gone\", false]"));
    assertEquals("false", run("phq_businessProcess_isCurrentUserDataStewardOfRecordType [\"PJT-gone\", true]"));
    assertEquals("false", run("phq_businessProcess_isUserDataStewardOfRecordTypeForGovernance [\"" + E + "\", \"maria\"]"));
    assertEquals("true", run("phq_businessProcess_isUserDataStewardOfRecordTypeForGovernance [\"" + E + "\", \"tom\"]"));
    assertEquals("[{\"inherited\":false,\"roleName\":\"record_type_prod_data_steward\",\"userOrGroup\":105},"
        + "{\"inherited\":false,\"roleName\":\"record_type_data_steward\",\"userOrGroup\":\"maria\"}]",
        run("phq_businessProcess_getDataStewardRoleMapEntriesForMiningProcess [" + id + ", null]"));
    // maria steward of Order only: full viewer of Order Event only inside the process's data steward context
    String access = "phq_businessProcess_doesCurrentUserHaveFullRecordViewerAccess(\"" + E + "\")";
    assertEquals("false", run("= " + access));
    assertEquals("true", run("= phq_util_evalWithDataStewardSecurityContext(\"" + uuid + "\", false, " + access + ")"));
    assertEquals("false", run("= phq_util_evalWithDataStewardSecurityContext(null, false, " + access + ")"));
    assertTrue(run("= phq_util_evalWithDataStewardSecurityContext(null, false, phq_util_evalWithDataStewardSecurityContext(null, false, 1))")
        .contains("re-enter"));
    assertTrue(run(setAnalysts.replace("mining_process_analyst\",\"userOrGroup\":{\"@user\":\"tom", "no_role\",\"userOrGroup\":{\"@user\":\"tom"))
        .contains("no_role"));

    run("as tom");
    assertEquals("false", run("phq_businessProcess_isUserAnalystOfMiningProcess [" + id + "]"));
    assertEquals("true", run("phq_businessProcess_isCurrentUserDataStewardOfRecordType [\"" + E + "\", false]"));
    assertEquals("true", run("phq_businessProcess_doesCurrentUserHaveFullRecordViewerAccess [\"" + E + "\"]"));
    assertTrue(run(setAnalysts).contains("lacks the mining_process_analyst"));
    run("as maria");
    assertEquals("{\"success\":true}", run(setAnalysts));
    assertEquals("{\"entries\":[{\"inherited\":false,\"roleName\":\"mining_process_analyst\",\"userOrGroup\":\"maria\"},"
        + "{\"inherited\":false,\"roleName\":\"mining_process_analyst\",\"userOrGroup\":\"tom\"}],\"inherit\":false}",
        run("phq_businessProcess_getRoleMapForMiningProcess [" + id + "]"));
    run("as tom");
    assertEquals("true", run("phq_businessProcess_isUserAnalystOfMiningProcess [" + id + "]"));
  }

  @Test
  void j06DismissesAndRemovesAdHocEventsAndFieldAlerts() {
    int id = create("PJT AdHoc", FIELDS + "," + refs(C, "f0c1-gone"), "");
    String uuid = uuid("PJT AdHoc");
    String get = "phq_getMiningProcessByUuid [\"" + uuid + "\"]";
    JsonObject alert = obj(get).getAsJsonObject("value").getAsJsonArray("fieldAlerts").get(0).getAsJsonObject();
    assertEquals("FIELD_NOT_FOUND", alert.get("alertType").getAsString());
    assertEquals("f0c1-gone", alert.get("fieldName").getAsString());
    assertTrue(run("phq_businessProcess_removeProcessFieldAlerts [\"PJT-no-uuid\", [" + alert.get("id") + "]]").contains("Failed"));
    assertEquals("{\"success\":true}", run("phq_businessProcess_removeProcessFieldAlerts [\"" + uuid + "\", [" + alert.get("id") + "]]"));
    assertEquals(0, obj(get).getAsJsonObject("value").getAsJsonArray("fieldAlerts").size());

    // the Order data has no ad hoc activity: give the activity field one, as a sync with one would
    MiningProcessAdHocEvent event = new MiningProcessAdHocEvent();
    event.setId(-(long) id);
    event.setEventName("Check Credit");
    HostSupport.host().getContext().getBean(MiningProcessServiceImpl.class).stored((long) id).getMiningProcessProviders().stream()
        .flatMap(p -> p.getMiningProcessFields().stream()).filter(f -> f.getSemanticInMining() == MiningDataSemanticType.ACTION)
        .findFirst().orElseThrow().setMiningProcessAdHocEvents(Set.of(event));
    assertEquals("{\"success\":true}", run("phq_businessProcess_dismissAdHocEvents [" + id + "]"));
    assertTrue(run(get).contains("\"adHocEvents\":[{\"eventName\":\"Check Credit\",\"id\":" + -id + ",\"isDismissed\":true}]"));
    assertTrue(run("phq_businessProcess_dismissAdHocEvents [987654]").contains("Failed to dismiss"));
    assertEquals("{\"success\":true}", run("phq_businessProcess_removeAdHocEvents [" + id + "]"));
    assertTrue(run(get).contains("\"adHocEvents\":[]"));
  }
}
