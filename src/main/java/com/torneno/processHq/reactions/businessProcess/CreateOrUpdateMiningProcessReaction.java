/*
 * Exposes a reaction that creates a new mining process or updates an existing one from a single
 * argument dictionary, then starts a data load job for it. activate unpacks the dictionary and
 * turns the optional sync schedule, override maps and analyst custom fields into service inputs.
 * It groups the selected fields by record type UUID, then branches on whether an id to update was
 * supplied. On create, the process is persisted, given a role map and an initial load job. On
 * update, one service call both updates the process and starts the job. Failures become result
 * values rather than thrown exceptions, and a process that already has an id is marked failed with
 * a serialized error.
 */
package com.torneno.processHq.reactions.businessProcess;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.RecordField;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ContextDependentReactionFunction;
import com.torneno.core.util.PortablePreconditions;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.miningdatasync.error.MiningDataProviderException;
import com.torneno.miningdatasync.error.MiningProcessError;
import com.torneno.miningdatasync.error.MiningProcessErrorSerializer;
import com.torneno.miningdatasync.error.ProcessSyncException;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.miningdatasync.service.MiningLoadJobService;
import com.torneno.miningdatasync.utils.ProcessMiningLogDetailsUtils;
import com.torneno.miningdatasync.utils.ProcessSyncExceptionUtils;
import com.torneno.processHq.utils.FormatSelectedMiningFieldsUtil;
import com.torneno.security.acl.RoleMap;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import com.torneno.type.cdt.value.ProcessMiningSyncScheduleDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reaction function registered by key; all state it holds is the two injected services, so one
 * instance can serve repeated activations.
 */
public class CreateOrUpdateMiningProcessReaction implements ContextDependentReactionFunction {
    private final Logger logger = LoggerFactory.getLogger(CreateOrUpdateMiningProcessReaction.class);

    /**
     * Keys looked up in the argument dictionary passed to activate; the names here must match the
     * keys the caller supplies.
     */
    static final String EVENT_RECORD_TYPE_UUID_PARAM = "eventRecordTypeUuid";
    static final String CASE_RECORD_TYPE_UUID_PARAM = "caseRecordTypeUuid";
    static final String FIELD_REFERENCES_PARAM = "fieldReferences";
    static final String BUSINESS_PROCESS_NAME_PARAM = "businessProcessName";
    static final String BUSINESS_PROCESS_DESCRIPTION_PARAM = "businessProcessDescription";
    static final String ANALYST_CUSTOM_FIELDS_PARAM = "analystCustomFields";
    static final String MINING_PROCESS_ID_TO_UPDATE_OR_NULL_PARAM = "miningProcessIdToUpdateOrNull";
    static final String FIELD_PATH_TO_FIELD_RENAME_MAP_PARAM = "fieldPathToFieldRenameMap";
    static final String FIELD_PATH_TO_DESCRIPTION_OVERRIDE_MAP_PARAM = "fieldPathToDescriptionOverrideMap";
    static final String FIELD_PATH_TO_SEMANTIC_OVERRIDE_MAP_PARAM = "fieldPathToSemanticOverrideMap";
    static final String CASE_FILTERS = "caseFilters";
    static final String EVENT_FILTERS = "eventFilters";
    static final String ROLE_MAP_ENTRIES_PARAM = "roleMapEntriesForCreate";
    static final String SYNC_SCHEDULE_PARAM = "syncScheduleForCreate";
    static final String IS_FOR_ANALYST_ENHANCE_MODE_PARAM = "isForAnalystEnhanceMode";
    /**
     * Used for persisting a new process, starting load jobs and marking a process failed.
     */
    private final MiningLoadJobService miningLoadJobService;
    /**
     * Used to assign the role map after creation and to reload a failed process by id.
     */
    private final MiningProcessService miningProcessService;

    /**
     * Both services are checked for null up front so a missing dependency fails at construction
     * rather than during activate.
     */
    public CreateOrUpdateMiningProcessReaction(
            MiningLoadJobService miningLoadJobService,
            MiningProcessService miningProcessService
    ) {
        PortablePreconditions.checkNotNull(miningLoadJobService);
        PortablePreconditions.checkNotNull(miningProcessService);
        this.miningLoadJobService = miningLoadJobService;
        this.miningProcessService = miningProcessService;
    }

    @Override
    public String getKey() {
        return "phq_businessProcess_createOrUpdateMiningProcess";
    }

    /**
     * Expects value[0] to hold an ImmutableDictionary; the cast fails for any other argument
     * shape. Returns a success or error result value instead of propagating service exceptions.
     */
    @Override
    public Value activate(Value[] value, AppianScriptContext appianScriptContext) {
        ImmutableDictionary argMap = (ImmutableDictionary) value[0].getValue();
        // The record type UUIDs, name, description and filters are read as strings with no
        // presence check, unlike the optional keys below.
        String eventRecordTypeUuid = argMap.get(EVENT_RECORD_TYPE_UUID_PARAM).toString();
        String caseRecordTypeUuid = argMap.get(CASE_RECORD_TYPE_UUID_PARAM).toString();
        String businessProcessName = argMap.get(BUSINESS_PROCESS_NAME_PARAM).toString();
        String businessProcessDescription = argMap.get(BUSINESS_PROCESS_DESCRIPTION_PARAM).toString();
        RecordField[] fieldReferences = (RecordField[]) argMap.get(FIELD_REFERENCES_PARAM).getValue();
        // A null id selects the create branch; any non-null id selects update of that process.
        Long miningProcessIdToUpdateOrNull = (argMap.get(MINING_PROCESS_ID_TO_UPDATE_OR_NULL_PARAM).isNull())
                ? null
                : argMap.get(MINING_PROCESS_ID_TO_UPDATE_OR_NULL_PARAM).longValue();
        // Defaults used when the optional arguments are absent or null, so downstream calls never
        // receive null for these.
        List<AnalystCustomFieldDto> analystCustomFields = Collections.emptyList();
        ImmutableDictionary fieldPathToFieldNameOverrideDictionary = ImmutableDictionary.empty();
        ImmutableDictionary fieldPathToDescriptionOverrideDictionary = ImmutableDictionary.empty();
        ImmutableDictionary fieldPathToSemanticOverrideMap = ImmutableDictionary.empty();
        String caseFilters = argMap.get(CASE_FILTERS).toString();
        String eventFilters = argMap.get(EVENT_FILTERS).toString();
        // A missing or null flag counts as false; the second call only runs when the value is
        // non-null.
        boolean isForAnalystEnhanceMode =
                !argMap.get(IS_FOR_ANALYST_ENHANCE_MODE_PARAM).isNull()
                        && argMap.get(IS_FOR_ANALYST_ENHANCE_MODE_PARAM).booleanValue();

        // Stays null when no schedule is supplied, and that null is passed on to both
        // createMiningProcess and startInitialMiningLoadJob.
        MiningSyncSchedule miningSyncSchedule = null;
        if (argMap.containsKey(SYNC_SCHEDULE_PARAM) && !argMap.get(SYNC_SCHEDULE_PARAM).isNull()) {
            // The schedule arrives as a record and is wrapped in a DTO so the schedule builder can
            // read it through fromCdt.
            com.torneno.core.data.Record syncSchedule = (com.torneno.core.data.Record) argMap.get(SYNC_SCHEDULE_PARAM).getValue();
            ProcessMiningSyncScheduleDto processMiningSyncScheduleDto = new ProcessMiningSyncScheduleDto(Value.valueOf(syncSchedule));

            miningSyncSchedule = getMiningSyncScheduleFromDto(processMiningSyncScheduleDto);
        }

        // Each override map replaces its empty default only when the key is present and its value
        // is non-null.
        if (argMap.containsKey(FIELD_PATH_TO_FIELD_RENAME_MAP_PARAM) && !argMap.get(FIELD_PATH_TO_FIELD_RENAME_MAP_PARAM).isNull()) {
            fieldPathToFieldNameOverrideDictionary = (ImmutableDictionary) argMap.get(FIELD_PATH_TO_FIELD_RENAME_MAP_PARAM).getValue();
        }

        if (argMap.containsKey(FIELD_PATH_TO_DESCRIPTION_OVERRIDE_MAP_PARAM) && !argMap.get(FIELD_PATH_TO_DESCRIPTION_OVERRIDE_MAP_PARAM).isNull()) {
            fieldPathToDescriptionOverrideDictionary = (ImmutableDictionary) argMap.get(FIELD_PATH_TO_DESCRIPTION_OVERRIDE_MAP_PARAM).getValue();
        }

        if (argMap.containsKey(FIELD_PATH_TO_SEMANTIC_OVERRIDE_MAP_PARAM) && !argMap.get(FIELD_PATH_TO_SEMANTIC_OVERRIDE_MAP_PARAM).isNull()) {
            fieldPathToSemanticOverrideMap = (ImmutableDictionary) argMap.get(FIELD_PATH_TO_SEMANTIC_OVERRIDE_MAP_PARAM).getValue();
        }


        // Remains null until createMiningProcess returns, so the catch block can tell whether a
        // process row exists to mark as failed.
        Long miningProcessId = null;
        boolean isForCreate = miningProcessIdToUpdateOrNull == null;
        try {
            // Parsed inside the try so a malformed custom field array is routed to the generic
            // failure handler like any other error.
            if (argMap.containsKey(ANALYST_CUSTOM_FIELDS_PARAM) && !argMap.get(ANALYST_CUSTOM_FIELDS_PARAM).isNull()) {
                analystCustomFields = createAnalystCustomFieldDtoFromArgument(argMap);
            }

            // Combines the selected field references with the name, semantic and description
            // overrides into per-record-type lists shared by both branches.
            Map<String, List<MiningUserSelectedField>> recordUuidsToMiningUserSelectedFields =
                    FormatSelectedMiningFieldsUtil.getMapOfRecordTypeUuidToSelectedFields(
                            fieldReferences,
                            fieldPathToFieldNameOverrideDictionary,
                            fieldPathToSemanticOverrideMap,
                            fieldPathToDescriptionOverrideDictionary
                    );

            if (isForCreate) {
                miningProcessId = miningLoadJobService.createMiningProcess(
                        businessProcessName,
                        businessProcessDescription,
                        MiningProcessProvider.MiningProcessProviderType.EVENT.getDataProviderFactoryUuid(),
                        eventRecordTypeUuid,
                        MiningProcessProvider.MiningProcessProviderType.CASE.getDataProviderFactoryUuid(),
                        caseRecordTypeUuid,
                        recordUuidsToMiningUserSelectedFields,
                        caseFilters,
                        eventFilters,
                        analystCustomFields,
                        fieldPathToFieldNameOverrideDictionary,
                        miningSyncSchedule,
                        fieldPathToDescriptionOverrideDictionary
                );

                // Unlike the optional keys above, this is checked with a null reference test
                // rather than containsKey; a null reference yields an empty entry array, which is
                // still passed to buildRoleMap.
                Value roleMapEntriesValue = argMap.get(ROLE_MAP_ENTRIES_PARAM);
                com.torneno.core.data.Record[] roleMapEntries =
                        roleMapEntriesValue != null ? (com.torneno.core.data.Record[]) roleMapEntriesValue.getValue() : new com.torneno.core.data.Record[0];
                RoleMap roleMap = MiningProcessSecurityUtils.buildRoleMap(roleMapEntries);
                // The role map is set only after creation has assigned an id; a failure here
                // leaves a persisted process, which the catch block then marks failed.
                miningProcessService.setRoleMap(miningProcessId, roleMap, true);

                // The load job starts last so it only runs for a process that has been persisted
                // and given its role map.
                miningLoadJobService.startInitialMiningLoadJob(miningProcessId, miningSyncSchedule, null);

                return ProcessMiningLogDetailsUtils.getSuccessResultsForCreate(miningProcessId);
            } else {
                // The update path passes the enhance-mode flag but not the description or the sync
                // schedule.
                miningLoadJobService.updateMiningProcessAndStartMiningLoadJob(
                        miningProcessIdToUpdateOrNull,
                        businessProcessName,
                        MiningProcessProvider.MiningProcessProviderType.EVENT.getDataProviderFactoryUuid(),
                        eventRecordTypeUuid,
                        MiningProcessProvider.MiningProcessProviderType.CASE.getDataProviderFactoryUuid(),
                        caseRecordTypeUuid,
                        recordUuidsToMiningUserSelectedFields,
                        caseFilters,
                        eventFilters,
                        analystCustomFields,
                        fieldPathToFieldNameOverrideDictionary,
                        isForAnalystEnhanceMode,
                        fieldPathToDescriptionOverrideDictionary
                );

                return ProcessMiningLogDetailsUtils.getSuccessResults();
            }
        } catch (MiningDataProviderException e) {
            logger.error("Exception while creating mining data providers and persisting initial data for event type " + eventRecordTypeUuid, e);
            return ProcessMiningLogDetailsUtils.getErrorResult(e.getMessage());
        } catch (Exception e) {
            // For create, a failure inside createMiningProcess leaves the id null, so the handler
            // only logs. For example, if setRoleMap throws after creation returned id 42, id 42 is
            // marked failed.
            Long failedMiningProcessId = isForCreate ? miningProcessId : miningProcessIdToUpdateOrNull;
            return updateMiningProcessWithPotentialMiningProcessError(isForCreate, failedMiningProcessId, e);
        }
    }

    /**
     * Converts each record in the custom field array into a DTO, keeping the input order; an empty
     * array gives an empty mutable list.
     */
    private List<AnalystCustomFieldDto> createAnalystCustomFieldDtoFromArgument(ImmutableDictionary arguments) {
        List<AnalystCustomFieldDto> analystCustomFieldDtos = new ArrayList<>();
        com.torneno.core.data.Record[] analystCustomFieldRecords =
                (com.torneno.core.data.Record[]) arguments.get(ANALYST_CUSTOM_FIELDS_PARAM).getValue();
        if (analystCustomFieldRecords.length > 0) {
            Arrays.stream(analystCustomFieldRecords)
                    .map(acf -> new AnalystCustomFieldDto((Value.valueOf(acf))))
                    .forEachOrdered(analystCustomFieldDtos::add);
        }
        return analystCustomFieldDtos;
    }

    /**
     * With no process id, logs and returns an error result. With an id, serializes an error onto
     * the process, sets it to failed and returns a result chosen by the kind of exception.
     */
    private Value updateMiningProcessWithPotentialMiningProcessError(boolean isForCreate, Long failedMiningProcessId, Exception e) {
        if (failedMiningProcessId != null) {
            logger.error("Failed to schedule loading data into mining: ", e);
            ProcessSyncException processSyncException = ProcessSyncExceptionUtils.getProcessSyncExceptionFromThrowable(e);
            MiningProcessError miningProcessError;
            Value successOrFailureResult;

            // When a ProcessSyncException is found in the throwable, its specific error is stored
            // on the process. The caller still gets a success result, for create the one carrying
            // the new id, because the process exists and holds the error.
            if (processSyncException != null) {
                miningProcessError = ProcessSyncExceptionUtils.generateMiningProcessErrorFromProcessSyncException(processSyncException);
                successOrFailureResult = isForCreate
                        ? ProcessMiningLogDetailsUtils.getSuccessResultsForCreate(failedMiningProcessId)
                        : ProcessMiningLogDetailsUtils.getSuccessResults();
            } else {
                // Any other exception gets a generic create or update error code, and the caller
                // gets an error result with the exception message.
                miningProcessError = isForCreate
                        ? new MiningProcessError(ErrorCode.MINING_PROCESS_GENERIC_CREATE_FAILURE)
                        : new MiningProcessError(ErrorCode.MINING_PROCESS_GENERIC_UPDATE_FAILURE);
                successOrFailureResult = ProcessMiningLogDetailsUtils.getErrorResult(e.getMessage());
            }

            MiningProcessErrorSerializer miningProcessErrorSerializer = new MiningProcessErrorSerializer();
            String miningProcessErrorJson = miningProcessErrorSerializer.toJson(miningProcessError);

            // If reloading the process or setting the failed status throws, the result falls back
            // to an error built from the original exception's message, not the secondary one.
            try {
                MiningProcess miningProcess = miningProcessService.getById(failedMiningProcessId);
                miningProcess.setMostRecentErrorJson(miningProcessErrorJson);
                miningLoadJobService.setStatusToFailedIfNotNull(miningProcess);
                return successOrFailureResult;
            } catch (Exception ex) {
                logger.error("Encountered exception when attempting to set status to failed: ", ex);
                return ProcessMiningLogDetailsUtils.getErrorResult(e.getMessage());
            }
        }

        // Reached only when no process id exists, so there is no record on which to store the
        // error.
        logger.error("Failed to persist and schedule loading data into mining: ", e);
        return ProcessMiningLogDetailsUtils.getErrorResult(e.getMessage());
    }

    /**
     * Package-private so the conversion from schedule DTO to MiningSyncSchedule can be reached
     * from the same package.
     */
    MiningSyncSchedule getMiningSyncScheduleFromDto(ProcessMiningSyncScheduleDto processMiningSyncScheduleDto) {
        MiningSyncSchedule.MiningSyncScheduleBuilder syncScheduleBuilder = new MiningSyncSchedule.MiningSyncScheduleBuilder();
        return syncScheduleBuilder.fromCdt(processMiningSyncScheduleDto).build();
    }

    /**
     * Immutable holder for two field paths, one for automation type and one for event user; its
     * private constructor allows instances to be built only within this top-level class.
     */
    static final class ReconciledSemantics {
        final String automationTypeFieldPath;
        final String eventUserFieldPath;

        private ReconciledSemantics(String automationTypeFieldPath, String eventUserFieldPath) {
            this.automationTypeFieldPath = automationTypeFieldPath;
            this.eventUserFieldPath = eventUserFieldPath;
        }
    }
}
