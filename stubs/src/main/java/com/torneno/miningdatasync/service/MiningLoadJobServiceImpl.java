// Stand-in for the platform's mining load jobs: a job reads the process's case and event records,
// hands them as an event log to the process-mining stand-in, records the outcome on the process and
// then calls every MiningJobObserver. Jobs run in the calling thread; schedules are only stored. A process created
// without a schedule gets the default nightly sync, unless ae.actionable-alerts.internal.disable-default-nightly-sync is on.
package com.torneno.miningdatasync.service;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningDataProviderRegistry;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningDataUtils;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessAdHocEvent;
import com.torneno.miningdatasync.data.MiningProcessField;
import com.torneno.miningdatasync.data.MiningProcessFieldAlert;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessProvider.MiningProcessProviderType;
import com.torneno.miningdatasync.data.MiningProcessProviderFilters;
import com.torneno.miningdatasync.data.MiningProcessProviderFiltersCfg;
import com.torneno.miningdatasync.data.MiningProcessServiceImpl;
import com.torneno.miningdatasync.data.MiningSyncStatus;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.miningdatasync.error.MiningDataProviderException;
import com.torneno.miningdatasync.error.MiningProcessError;
import com.torneno.miningdatasync.error.MiningProcessErrorSerializer;
import com.torneno.miningdatasync.error.ProcessSyncException;
import com.torneno.miningdatasync.schedule.MiningScheduleFrequencyType;
import com.torneno.miningdatasync.schedule.MiningScheduleManager;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.miningdatasync.utils.ProcessSyncExceptionUtils;
import com.torneno.processHq.persistence.helper.ProcessAdHocEventsCalculator;
import com.torneno.processminingclient.service.EventLogStore;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;

public class MiningLoadJobServiceImpl implements MiningLoadJobService, MiningScheduleManager {
  private static final Logger LOG = LoggerFactory.getLogger(MiningLoadJobServiceImpl.class);
  private static final String DISABLE_DEFAULT_NIGHTLY_SYNC_FT = "ae.actionable-alerts.internal.disable-default-nightly-sync";

  private final MiningProcessServiceImpl processes;
  private final MiningDataProviderRegistry registry;
  private final MiningProcessFiltersDeserializer filtersDeserializer;
  private final ObjectProvider<MiningJobObserver> observers;
  private final ObjectProvider<ProcessAdHocEventsCalculator> adHocEventsCalculator;
  private final FeatureToggleClient featureToggleClient;
  /** The recurring sync job of each process. */
  private final Map<Long, MiningSyncSchedule> scheduledJobs = new ConcurrentHashMap<>();

  public MiningLoadJobServiceImpl(MiningProcessServiceImpl processes, MiningDataProviderRegistry registry,
      MiningProcessFiltersDeserializer filtersDeserializer, ObjectProvider<MiningJobObserver> observers,
      ObjectProvider<ProcessAdHocEventsCalculator> adHocEventsCalculator, FeatureToggleClient featureToggleClient) {
    this.processes = processes;
    this.registry = registry;
    this.filtersDeserializer = filtersDeserializer;
    this.observers = observers;
    this.adHocEventsCalculator = adHocEventsCalculator;
    this.featureToggleClient = featureToggleClient;
  }

  // ---- process setup ----

  @Override
  public Long createMiningProcess(String name, String description, String eventDataProviderFactoryUuid,
      String eventRecordTypeUuid, String caseDataProviderFactoryUuid, String caseRecordTypeUuid,
      Map<String, List<MiningUserSelectedField>> selectedFields, String caseFilters, String eventFilters,
      List<AnalystCustomFieldDto> analystCustomFields, ImmutableDictionary fieldPathToNameOverride,
      MiningSyncSchedule syncSchedule, ImmutableDictionary fieldPathToDescriptionOverride)
      throws MiningDataProviderException {
    if (processes.getUuidByName(name) != null) {
      throw new MiningDataProviderException("A mining process named " + name + " already exists");
    }
    MiningProcess process = new MiningProcess();
    process.setName(name);
    process.setDescription(description);
    process.setId(processes.nextId());
    process.setUuid(UUID.randomUUID().toString());
    setProviders(process, eventRecordTypeUuid, caseRecordTypeUuid, selectedFields, caseFilters, eventFilters);
    process.setSyncSchedule(syncSchedule);
    return processes.save(process).getId();
  }

  @Override
  public void updateMiningProcessAndStartMiningLoadJob(Long miningProcessId, String name,
      String eventDataProviderFactoryUuid, String eventRecordTypeUuid, String caseDataProviderFactoryUuid,
      String caseRecordTypeUuid, Map<String, List<MiningUserSelectedField>> selectedFields, String caseFilters,
      String eventFilters, List<AnalystCustomFieldDto> analystCustomFields, ImmutableDictionary fieldPathToNameOverride,
      boolean isForAnalystEnhanceMode, ImmutableDictionary fieldPathToDescriptionOverride)
      throws MiningDataProviderException, InsufficientPrivilegesException {
    MiningProcess process = processes.getById(miningProcessId);
    if (process == null) {
      throw new MiningDataProviderException("No mining process " + miningProcessId);
    }
    // an analyst may add to the fields; changing what data the process reads also admits its data stewards
    if (isForAnalystEnhanceMode) {
      processes.checkUserHasRolePrivilegesForProcess(process, Roles.MINING_PROCESS_ANALYST);
    } else {
      processes.checkAnalystOrDataSteward(process);
    }
    process.setName(name);
    // the new fields get their alerts from the load below
    process.getMiningProcessFieldAlerts().clear();
    setProviders(process, eventRecordTypeUuid, caseRecordTypeUuid, selectedFields, caseFilters, eventFilters);
    processes.save(process);
    runJob(process, null, true);
  }

  private void setProviders(MiningProcess process, String eventRecordTypeUuid, String caseRecordTypeUuid,
      Map<String, List<MiningUserSelectedField>> selectedFields, String caseFilters, String eventFilters)
      throws MiningDataProviderException {
    Set<MiningProcessProvider> providers = new LinkedHashSet<>();
    providers.add(provider(process, MiningProcessProviderType.EVENT, eventRecordTypeUuid,
        selectedFields.get(eventRecordTypeUuid), eventFilters));
    providers.add(provider(process, MiningProcessProviderType.CASE, caseRecordTypeUuid,
        selectedFields.get(caseRecordTypeUuid), caseFilters));
    process.setMiningProcessProviders(providers);
  }

  private MiningProcessProvider provider(MiningProcess process, MiningProcessProviderType type, String recordTypeUuid,
      List<MiningUserSelectedField> selectedFields, String filtersJson) throws MiningDataProviderException {
    RecordTypeDefinition recordType = MiningDataProviderRegistry.recordType(recordTypeUuid);
    MiningProcessProvider provider = new MiningProcessProvider();
    provider.setProviderType(type);
    provider.setDataset(new MiningProcessProvider.Dataset(recordTypeUuid));
    provider.setMiningProcess(process);
    if (filtersJson != null && !filtersJson.isBlank()) {
      provider.setMiningProcessProviderFiltersCfg(new MiningProcessProviderFiltersCfg(filtersJson));
    }
    for (MiningUserSelectedField selected : selectedFields == null ? List.<MiningUserSelectedField>of() : selectedFields) {
      RecordTypeDefinition.Field recordField = MiningDataProviderRegistry.field(recordType, selected.getFieldPath());
      MiningProcessField field = new MiningProcessField();
      field.setId(processes.nextId());
      field.setNameInMining(selected.getFieldNameOverride() != null ? selected.getFieldNameOverride()
          : recordField != null ? recordField.getName() : selected.getFieldPath());
      field.setSemantic(selected.getSemanticOverride());
      field.setSemanticInMining(selected.getSemanticOverride() != null ? selected.getSemanticOverride()
          : recordField == null ? MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE
          : MiningDataUtils.getDefaultMiningDataSemanticForType(MiningDataUtils.typeOfRecordField(recordField.getType())));
      field.setDescriptionInMining(selected.getDescriptionOverride());
      field.setDatasetField(new MiningProcessField.DatasetField(selected.getFieldPath(), selected.getFieldNameOverride(),
          selected.getDescriptionOverride(), null));
      field.setMiningProcessProvider(provider);
      provider.getMiningProcessFields().add(field);
    }
    return provider;
  }

  // ---- schedules ----

  @Override
  public void updateRecurringUploadSchedule(Long miningProcessId, MiningSyncSchedule syncSchedule) {
    if (syncSchedule != null && Boolean.TRUE.equals(syncSchedule.getActivated()) && (syncSchedule.getFrequency() == null
        || syncSchedule.getFrequency() == MiningScheduleFrequencyType.WEEKLY && syncSchedule.getDayOfWeek() == null)) {
      throw new ProcessSyncException(ErrorCode.MINING_PROCESS_GENERIC_UPDATE_FAILURE,
          "The sync schedule needs a frequency, and a day of week when weekly");
    }
    MiningProcess process = processes.stored(miningProcessId);
    process.setSyncSchedule(syncSchedule);
    processes.save(process);
    if (syncSchedule != null && Boolean.TRUE.equals(syncSchedule.getActivated())) {
      scheduledJobs.put(miningProcessId, syncSchedule);
    } else {
      scheduledJobs.remove(miningProcessId);
    }
  }

  @Override
  public boolean deleteEventLogJob(Long miningProcessId) {
    scheduledJobs.remove(miningProcessId);
    return true;
  }

  // ---- load jobs ----

  @Override
  public void startInitialMiningLoadJob(Long miningProcessId, MiningSyncSchedule syncSchedule,
      String customFieldRequestSerialized) {
    if (syncSchedule == null && !featureToggleClient.isFeatureEnabled(DISABLE_DEFAULT_NIGHTLY_SYNC_FT)) {
      syncSchedule = new MiningSyncSchedule(null, true, null, MiningScheduleFrequencyType.DAILY, 0L);
    }
    updateRecurringUploadSchedule(miningProcessId, syncSchedule);
    runJob(processes.stored(miningProcessId), customFieldRequestSerialized, true);
  }

  @Override
  public void startMiningLoadJob(long miningProcessId) throws InsufficientPrivilegesException {
    MiningProcess process = processes.getById(miningProcessId);
    if (process == null) {
      throw new InsufficientPrivilegesException("No mining process " + miningProcessId);
    }
    processes.checkAnalystOrDataSteward(process);
    runJob(process, null, false);
  }

  @Override
  public void setStatusToFailedIfNotNull(MiningProcess miningProcess) {
    if (miningProcess != null) {
      miningProcess.setSyncStatus(MiningSyncStatus.SYNC_FAILED);
      miningProcess.setFailedUpdateMs(System.currentTimeMillis());
      miningProcess.setFailedUpdateByUserUuid(SpringSecurityContext.current().getUserUuid());
      processes.save(miningProcess);
    }
  }

  /** Loads the process; a failure is recorded on it and, with rethrow, thrown as a ProcessSyncException. */
  private void runJob(MiningProcess process, String customFieldRequestSerialized, boolean rethrow) {
    Date start = new Date();
    boolean isCreation = "-1".equals(process.getLogId());
    process.setSyncStatus(MiningSyncStatus.SYNC_IN_PROGRESS);
    try {
      load(process);
    } catch (Exception e) {
      LOG.error("Mining load job of process {} failed", process.getId(), e);
      ProcessSyncException syncException = ProcessSyncExceptionUtils.getProcessSyncExceptionFromThrowable(e);
      if (syncException == null) {
        syncException = new ProcessSyncException(isCreation ? ErrorCode.MINING_PROCESS_GENERIC_CREATE_FAILURE
            : ErrorCode.MINING_PROCESS_GENERIC_UPDATE_FAILURE, e.getMessage());
        syncException.initCause(e);
      }
      process.setMostRecentErrorJson(new MiningProcessErrorSerializer().toJson(new MiningProcessError(syncException.getErrorCode())));
      setStatusToFailedIfNotNull(process);
      if (rethrow) {
        throw syncException;
      }
      return;
    }
    findAdHocEvents(process);
    MiningJobPostUpdateInfo info = new MiningJobPostUpdateInfo(process, isCreation,
        SpringSecurityContext.current().getUserUuid(), start, customFieldRequestSerialized);
    observers.orderedStream().forEach(observer -> {
      try {
        observer.performPostAction(info);
      } catch (Exception e) {
        LOG.error("Mining job observer {} failed for process {}", observer.getClass().getSimpleName(), process.getId(), e);
      }
    });
  }

  private static MiningProcessProvider provider(MiningProcess process, MiningProcessProviderType type) {
    return process.getMiningProcessProviders().stream().filter(p -> p.getProviderType() == type).findFirst()
        .orElseThrow(() -> new IllegalStateException("The process has no " + type + " provider"));
  }

  /** The record field name of each field of the provider that the record type still has (others get an alert). */
  private Map<MiningProcessField, String> recordFieldNames(MiningProcess process, MiningProcessProvider provider)
      throws MiningDataProviderException {
    RecordTypeDefinition recordType = MiningDataProviderRegistry.recordType(provider.getDataset().getRootRecordTypeUuid());
    Map<MiningProcessField, String> names = new LinkedHashMap<>();
    for (MiningProcessField field : provider.getMiningProcessFields()) {
      RecordTypeDefinition.Field recordField = MiningDataProviderRegistry.field(recordType, field.getDatasetField().getFieldPath());
      if (recordField != null) {
        names.put(field, recordField.getName());
      } else if (process.getMiningProcessFieldAlerts().stream().noneMatch(a -> a.getMiningProcessField() == field)) {
        MiningProcessFieldAlert alert = new MiningProcessFieldAlert();
        alert.setId(processes.nextId());
        alert.setMiningProcessField(field);
        alert.setAlertType(MiningProcessFieldAlert.AlertType.FIELD_NOT_FOUND);
        alert.setEventAlert(provider.getProviderType() == MiningProcessProviderType.EVENT);
        process.getMiningProcessFieldAlerts().add(alert);
      }
    }
    return names;
  }

  private static String fieldWith(Map<MiningProcessField, String> names, MiningDataSemanticType semantic) {
    return names.entrySet().stream().filter(e -> e.getKey().getSemanticInMining() == semantic)
        .map(Map.Entry::getValue).findFirst().orElse(null);
  }

  /** Builds the event log from the filtered records and stores it, then the statistics, on the process. */
  private void load(MiningProcess process) throws MiningDataProviderException {
    MiningProcessProvider eventProvider = provider(process, MiningProcessProviderType.EVENT);
    MiningProcessProvider caseProvider = provider(process, MiningProcessProviderType.CASE);
    String eventType = eventProvider.getDataset().getRootRecordTypeUuid();
    String caseType = caseProvider.getDataset().getRootRecordTypeUuid();
    Map<MiningProcessField, String> eventFields = recordFieldNames(process, eventProvider);
    Map<MiningProcessField, String> caseFields = recordFieldNames(process, caseProvider);

    String eventCaseId = Objects.requireNonNullElse(fieldWith(eventFields, MiningDataSemanticType.CASE_ID),
        MiningDataProviderRegistry.linkFieldName(eventType, caseType));
    String caseCaseId = Objects.requireNonNullElse(fieldWith(caseFields, MiningDataSemanticType.CASE_ID),
        MiningDataProviderRegistry.linkFieldName(caseType, eventType));
    String activity = fieldWith(eventFields, MiningDataSemanticType.ACTION);
    String time = Objects.requireNonNullElse(fieldWith(eventFields, MiningDataSemanticType.COMPLETE),
        fieldWith(eventFields, MiningDataSemanticType.START));
    if (eventCaseId == null || caseCaseId == null || activity == null || time == null) {
      throw new IllegalStateException("The process needs a case id, an activity and a timestamp field");
    }
    var eventFilters = filters(eventProvider);
    var caseFilters = filters(caseProvider);

    List<Map<String, Object>> events = new ArrayList<>();
    for (Map<String, Object> row : registry.rows(eventType, eventFilters, caseType, caseFilters)) {
      Object timestamp = row.get(time);
      if (row.get(eventCaseId) == null || row.get(activity) == null || !(timestamp instanceof Date)) {
        continue;
      }
      Map<String, Object> event = attributes(row, eventFields, Set.of(eventCaseId, activity, time));
      event.put("caseId", String.valueOf(row.get(eventCaseId)));
      event.put("activity", String.valueOf(row.get(activity)));
      event.put("timestamp", ((Date) timestamp).getTime());
      events.add(event);
    }
    List<Map<String, Object>> cases = new ArrayList<>();
    for (Map<String, Object> row : registry.rows(caseType, caseFilters, eventType, eventFilters)) {
      Map<String, Object> caseRow = attributes(row, caseFields, Set.of(caseCaseId));
      caseRow.put("caseId", String.valueOf(row.get(caseCaseId)));
      cases.add(caseRow);
    }
    if ("-1".equals(process.getLogId())) {
      process.setLogId(UUID.randomUUID().toString());
    }
    EventLogStore.put(process.getLogId(), events, cases);

    Map<Object, List<Long>> timesByCase = events.stream().collect(Collectors.groupingBy(e -> e.get("caseId"),
        Collectors.mapping(e -> (Long) e.get("timestamp"), Collectors.toList())));
    List<Long> durations = timesByCase.values().stream()
        .map(t -> t.stream().mapToLong(Long::longValue).max().getAsLong() - t.stream().mapToLong(Long::longValue).min().getAsLong())
        .sorted().collect(Collectors.toList());
    process.setNumberOfCases((long) timesByCase.size());
    process.setNumberOfDistinctActions((int) events.stream().map(e -> e.get("activity")).distinct().count());
    process.setAverageCaseDuration(durations.isEmpty() ? null : (long) durations.stream().mapToLong(Long::longValue).average().getAsDouble());
    process.setMedianCaseDuration(durations.isEmpty() ? null : durations.get(durations.size() / 2));
    process.setSyncStatus(MiningSyncStatus.SYNC_SUCCEEDED);
    process.setLastSuccessfulUpdateMs(System.currentTimeMillis());
    process.setLastSuccessfulUpdateByUserUuid(SpringSecurityContext.current().getUserUuid());
    process.setMostRecentErrorJson(null);
    processes.save(process);
  }

  private MiningProcessProviderFilters filters(MiningProcessProvider provider) {
    MiningProcessProviderFiltersCfg cfg = provider.getMiningProcessProviderFiltersCfg();
    return filtersDeserializer.getFiltersFromJson(cfg == null ? null : cfg.getFiltersConfigJson());
  }

  /** The row's values of the selected fields, by their names in mining, except the given record fields. */
  private static Map<String, Object> attributes(Map<String, Object> row, Map<MiningProcessField, String> fields,
      Set<String> except) {
    Map<String, Object> attributes = new HashMap<>();
    fields.forEach((field, recordField) -> {
      if (!except.contains(recordField)) {
        Object value = row.get(recordField);
        attributes.put(field.getNameInMining(), value instanceof Date d ? d.getTime() : value);
      }
    });
    return attributes;
  }

  /** Asks the ad hoc event calculator (when there is one) for rare activities and keeps them on the activity field. */
  private void findAdHocEvents(MiningProcess process) {
    ProcessAdHocEventsCalculator calculator = adHocEventsCalculator.getIfAvailable();
    MiningProcessField activityField = provider(process, MiningProcessProviderType.EVENT).getMiningProcessFields().stream()
        .filter(f -> f.getSemanticInMining() == MiningDataSemanticType.ACTION).findFirst().orElse(null);
    if (calculator == null || activityField == null) {
      return;
    }
    try {
      Map<String, MiningProcessAdHocEvent> known = activityField.getMiningProcessAdHocEvents().stream()
          .collect(Collectors.toMap(MiningProcessAdHocEvent::getEventName, e -> e, (a, b) -> a));
      Set<MiningProcessAdHocEvent> events = new LinkedHashSet<>();
      for (String name : calculator.calculateAdHocEvents(process)) {
        MiningProcessAdHocEvent event = known.get(name);
        if (event == null) {
          event = new MiningProcessAdHocEvent();
          event.setId(processes.nextId());
          event.setEventName(name);
        }
        events.add(event);
      }
      activityField.setMiningProcessAdHocEvents(events);
    } catch (RuntimeException e) {
      LOG.warn("Could not find the ad hoc events of process {}", process.getId(), e);
    }
  }
}
