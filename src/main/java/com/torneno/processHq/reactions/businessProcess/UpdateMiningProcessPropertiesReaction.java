/*
 * Applies an edit to one mining process, given as a single dictionary argument holding its uuid,
 * new name, new description and new sync schedule record. The schedule is converted before the
 * lookup. The process is then loaded, updated and saved. The recurring upload job is rescheduled
 * only when the stored schedule differs from the new one. If the process is missing, or any step
 * throws, an error result carrying the message is returned. The exception is when the process was
 * found and the failure converts to a ProcessSyncException: then the process itself is marked as
 * failed and a success result is returned.
 */
package com.torneno.processHq.reactions.businessProcess;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ContextDependentReactionFunction;
import com.torneno.core.util.PortablePreconditions;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningSyncStatus;
import com.torneno.miningdatasync.error.MiningProcessError;
import com.torneno.miningdatasync.error.MiningProcessErrorSerializer;
import com.torneno.miningdatasync.error.ProcessSyncException;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.miningdatasync.service.MiningLoadJobService;
import com.torneno.miningdatasync.utils.ProcessMiningLogDetailsUtils;
import com.torneno.miningdatasync.utils.ProcessSyncExceptionUtils;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.type.cdt.value.ProcessMiningSyncScheduleDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.torneno.miningdatasync.utils.ProcessSyncExceptionUtils.getProcessSyncExceptionFromThrowable;

public class UpdateMiningProcessPropertiesReaction implements ContextDependentReactionFunction {
    private final Logger logger = LoggerFactory.getLogger(UpdateMiningProcessPropertiesReaction.class);
    private final MiningProcessService miningProcessService;
    private final MiningLoadJobService miningLoadJobService;
    private final SecurityContextProvider securityContextProvider;

    /**
     * Keys read from the dictionary passed as the first argument to activate.
     */
    static final String MINING_PROCESS_UUID_PARAM = "miningProcessUuid";
    static final String UPDATED_MINING_PROCESS_NAME_PARAM = "updatedMiningProcessName";
    static final String UPDATED_MINING_PROCESS_DESCRIPTION_PARAM = "updatedMiningProcessDescription";
    static final String UPDATED_MINING_PROCESS_SYNC_SCHEDULE_PARAM = "updatedMiningProcessSyncSchedule";

    public UpdateMiningProcessPropertiesReaction(MiningProcessService miningProcessService, MiningLoadJobService miningLoadJobService, SecurityContextProvider securityContextProvider) {
        PortablePreconditions.checkNotNull(miningProcessService);
        this.miningProcessService = miningProcessService;
        this.miningLoadJobService = miningLoadJobService;
        this.securityContextProvider = securityContextProvider;
    }

    @Override
    public String getKey() {
        return "phq_businessProcess_updateMiningProcessProperties";
    }

    @Override
    public Value activate(Value[] args, AppianScriptContext context) {
        // All argument parsing and schedule conversion happen before the try block. A wrong
        // argument type or a failed conversion therefore propagates to the caller instead of
        // becoming an error result.
        final ImmutableDictionary argMap = ((ImmutableDictionary) args[0].getValue());
        final String miningProcessUuid = (argMap.get(MINING_PROCESS_UUID_PARAM)).toString();
        final String updatedMiningProcessName = (argMap.get(UPDATED_MINING_PROCESS_NAME_PARAM)).toString();
        final String updatedMiningProcessDescription = (argMap.get(UPDATED_MINING_PROCESS_DESCRIPTION_PARAM)).toString();
        final Record syncSchedule = ((Record) argMap.get(UPDATED_MINING_PROCESS_SYNC_SCHEDULE_PARAM).getValue());
        final ProcessMiningSyncScheduleDto processMiningSyncScheduleDto = new ProcessMiningSyncScheduleDto(Value.valueOf(syncSchedule));

        final MiningSyncSchedule updatedSyncSchedule = getMiningSyncScheduleFromDto(processMiningSyncScheduleDto);
        MiningProcess miningProcess = null;
        try {
            miningProcess = miningProcessService.getByUuid(miningProcessUuid);
            if (miningProcess != null) {
                final Long miningProcessId = miningProcess.getId();
                // The stored schedule is read before setSyncSchedule and update overwrite it, so
                // the comparison below is against the previous state rather than the new one.
                final MiningSyncSchedule existingSyncSchedule = miningProcessService.getProcessSyncSchedule(miningProcessId);
                miningProcess.setName(updatedMiningProcessName);
                miningProcess.setDescription(updatedMiningProcessDescription);
                miningProcess.setSyncSchedule(updatedSyncSchedule);
                miningProcessService.update(miningProcess, true);
                // The process record is saved before the load job is rescheduled. A scheduling
                // failure therefore leaves the new name, description and schedule persisted, and
                // is handled by the catch block. A null existing schedule counts as a change.
                if (existingSyncSchedule == null || !existingSyncSchedule.equals(updatedSyncSchedule)) {
                    miningLoadJobService.updateRecurringUploadSchedule(miningProcessId, updatedSyncSchedule);
                }
                return ProcessMiningLogDetailsUtils.getSuccessResults();
            }
            // A null from getByUuid is reported as an error result, not thrown.
            return logAndReturnError("Could not find mining process with uuid " + miningProcessUuid);
        } catch (Exception exception) {
            //handle sync schedule error cases
            final ProcessSyncException syncException = getProcessSyncExceptionFromThrowable(exception);
            // miningProcess is non-null only if getByUuid returned normally. In that case a
            // sync-related failure is stored on the process as a failed sync status. The caller
            // still gets a success result and learns of the failure only through that status.
            if (miningProcess != null && syncException != null) {
                logger.error("Failed to schedule loading data into mining: ", exception);
                setErrorValuesForMiningProcess(miningProcess,syncException);
                return ProcessMiningLogDetailsUtils.getSuccessResults();
            }
            return logAndReturnError(exception.getMessage());
        }
    }

    /**
     * Builds a MiningProcessError from the exception and stores it as JSON on the process. It also
     * records SYNC_FAILED, the failure time and the current user's uuid, then saves with the
     * single-argument update. Because this runs inside activate's catch block, the
     * RuntimeException thrown when the save fails escapes activate rather than becoming an error
     * result.
     */
    private void setErrorValuesForMiningProcess(MiningProcess miningProcess, ProcessSyncException syncException) {
        final MiningProcessError miningProcessError = ProcessSyncExceptionUtils.generateMiningProcessErrorFromProcessSyncException(syncException);
        final String miningProcessErrorJson = new MiningProcessErrorSerializer().toJson(miningProcessError);
        miningProcess.setMostRecentErrorJson(miningProcessErrorJson);
        miningProcess.setSyncStatus(MiningSyncStatus.SYNC_FAILED);
        miningProcess.setFailedUpdateMs(getCurrentTimeMs());
        miningProcess.setFailedUpdateByUserUuid(securityContextProvider.get().getUserUuid());
        try {
            miningProcessService.update(miningProcess);
        } catch (AppianException appianException) {
            throw new RuntimeException("Failed to update mining process with id: " + miningProcess.getId(), appianException);
        }
    }

    /**
     * Logs the message and wraps it in the error result shape shared with the success path.
     */
    private Value logAndReturnError(final String errorMsg) {
        logger.error(errorMsg);
        return ProcessMiningLogDetailsUtils.getErrorResult(errorMsg);
    }

     /**
      * Package-private so it can be called or overridden directly. It delegates the whole
      * DTO-to-schedule mapping to the builder's fromCdt.
      */
     MiningSyncSchedule getMiningSyncScheduleFromDto(final ProcessMiningSyncScheduleDto processMiningSyncScheduleDto) {
        final MiningSyncSchedule.MiningSyncScheduleBuilder syncScheduleBuilder = new MiningSyncSchedule.MiningSyncScheduleBuilder();
        return syncScheduleBuilder.fromCdt(processMiningSyncScheduleDto)
                .build();
    }

    /**
     * Reading the clock through an overridable package-private method lets a subclass supply a
     * fixed failure timestamp.
     */
    Long getCurrentTimeMs() {
        return System.currentTimeMillis();
    }
}
