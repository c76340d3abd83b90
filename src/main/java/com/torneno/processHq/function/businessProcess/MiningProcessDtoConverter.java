/*
 * Builds the `ProcessMiningGridItemDto` shown for one mining process from its entity. The only
 * method copies scalar fields and resolves the last-successful and failed updater uuids to names
 * through `UserNameUtils`. It also turns epoch-millisecond fields into `Timestamp` values and asks
 * the service for the current user's analyst and viewer flags. Field alerts and ad hoc events
 * become DTO lists. Stored error JSON is parsed and its text translated for the given locale. The
 * data-steward flag is passed in by the caller and copied through unchanged.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessAccessHolder;
import com.torneno.miningdatasync.data.MiningProcessAdHocEvent;
import com.torneno.miningdatasync.data.MiningProcessFieldAlert;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.error.MiningProcessError;
import com.torneno.miningdatasync.error.MiningProcessErrorSerializer;
import com.torneno.miningdatasync.error.MiningProcessErrorTransformerRegistry;
import com.torneno.processHq.utils.UserNameUtils;
import com.torneno.type.cdt.value.MiningProcessAdHocEventDto;
import com.torneno.type.cdt.value.MiningProcessFieldAlertDto;
import com.torneno.type.cdt.value.ProcessMiningGridItemDto;
import com.torneno.type.cdt.value.ProcessMiningSyncErrorDto;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MiningProcessDtoConverter {
    private final MiningProcessService miningProcessService;
    private final MiningProcessErrorTransformerRegistry miningProcessErrorTransformerRegistry;
    private final UserNameUtils userNameUtils;

    public MiningProcessDtoConverter(MiningProcessService miningProcessService,
                                     MiningProcessErrorTransformerRegistry miningProcessErrorTransformerRegistry,
                                     UserNameUtils userNameUtils) {
        this.miningProcessService = miningProcessService;
        this.miningProcessErrorTransformerRegistry = miningProcessErrorTransformerRegistry;
        this.userNameUtils = userNameUtils;
    }

    /**
     * `locale` affects only the translated sync error message, and `isUserDataStewardOfCaseRecord`
     * is stored as given.
     */
    public ProcessMiningGridItemDto convertMiningProcessToDto(
            MiningProcess miningProcess, Locale locale, boolean isUserDataStewardOfCaseRecord) {
        ProcessMiningGridItemDto miningProcessDto = new ProcessMiningGridItemDto();
        // The long id is narrowed with `intValue`, so only ids within int range are carried over
        // exactly.
        miningProcessDto.setId(miningProcess.getId().intValue());
        miningProcessDto.setUuid(miningProcess.getUuid());
        miningProcessDto.setName(miningProcess.getName());
        miningProcessDto.setDescription(miningProcess.getDescription());
        // A log id of "-1" leaves `externalLogId` unset, while any other value is copied. For
        // example, "-1" stays unset and "42" becomes "42".
        if (!"-1".equals(miningProcess.getLogId())) {
            miningProcessDto.setExternalLogId(miningProcess.getLogId());
        }
        // The entity's case statistics populate the DTO's trace-named fields.
        miningProcessDto.setAverageTraceDuration(miningProcess.getAverageCaseDuration());
        miningProcessDto.setMedianTraceDuration(miningProcess.getMedianCaseDuration());
        miningProcessDto.setNumTraces(miningProcess.getNumberOfCases());

        // The lookup runs even when no successful update is recorded; what it returns for that
        // case is up to `UserNameUtils`.
        UserNameUtils.UsernameAndUserDisplayName successfulUserNameAndDisplayName =
                userNameUtils.getUsernameAndDisplayNameFromUuid(miningProcess.getLastSuccessfulUpdateByUserUuid());

        miningProcessDto.setLastSuccessfulUpdateByUserDisplayName(successfulUserNameAndDisplayName.displayName());
        miningProcessDto.setLastSuccessfulUpdateByUserName(successfulUserNameAndDisplayName.userName());

        // A null millisecond value leaves the timestamp unset instead of producing a `Timestamp`.
        if (miningProcess.getLastSuccessfulUpdateMs() != null) {
            Timestamp lastSuccessfulUpdateTimestamp = new Timestamp(miningProcess.getLastSuccessfulUpdateMs().longValue());
            miningProcessDto.setLastSuccessfulUpdateTs(lastSuccessfulUpdateTimestamp);
        }

        // For the failed update, only the display name is copied; the DTO gets no username for it.
        UserNameUtils.UsernameAndUserDisplayName failedUserNameAndDisplayName =
                userNameUtils.getUsernameAndDisplayNameFromUuid(miningProcess.getFailedUpdateByUserUuid());

        miningProcessDto.setFailedUpdateByUserDisplayName(failedUserNameAndDisplayName.displayName());

        if (miningProcess.getFailedUpdateMs() != null) {
            Timestamp failedUpdateTimestamp = new Timestamp(miningProcess.getFailedUpdateMs());
            miningProcessDto.setFailedUpdateTs(failedUpdateTimestamp);
        }

        // Set access booleans
        MiningProcessAccessHolder accessHolder = miningProcessService.getMiningProcessAccessHolder(miningProcess);
        miningProcessDto.setIsUserAnalyst(accessHolder.isUserAnalyst());
        miningProcessDto.setIsUserViewer(accessHolder.isUserViewer());
        miningProcessDto.setSyncStatus(miningProcess.getSyncStatus().name());
        // The list is always set on the DTO, and it is empty rather than null when the entity has
        // no alerts.
        List<MiningProcessFieldAlertDto> fieldAlertDtos = new ArrayList<>();
        Set<MiningProcessFieldAlert> fieldAlerts = miningProcess.getMiningProcessFieldAlerts();
        if (fieldAlerts != null) {
            fieldAlerts.forEach(fieldAlert -> {
                MiningProcessFieldAlertDto fieldAlertDto = new MiningProcessFieldAlertDto();
                fieldAlertDto.setId(fieldAlert.getId());
                // The alert's field name comes from the related field's in-mining name.
                fieldAlertDto.setFieldName(fieldAlert.getMiningProcessField().getNameInMining());
                fieldAlertDto.setAlertType(fieldAlert.getAlertType().toString());
                fieldAlertDto.setIsForEvent(fieldAlert.isEventAlert());
                fieldAlertDtos.add(fieldAlertDto);
            });
        }

        miningProcessDto.setFieldAlerts(fieldAlertDtos);

        // No stored error JSON means no sync error is set on the DTO.
        String mostRecentErrorJson = miningProcess.getMostRecentErrorJson();
        if (mostRecentErrorJson != null) {
            // The parsed error's text is translated with the locale, the transformer registry and
            // the process id.
            MiningProcessError error = new MiningProcessErrorSerializer().fromJson(mostRecentErrorJson);
            ProcessMiningSyncErrorDto errorDto = new ProcessMiningSyncErrorDto();
            errorDto.setErrorCode(error.getErrorCode());
            errorDto.setMessage(error.getTranslatedText(locale, miningProcessErrorTransformerRegistry, miningProcess.getId()));
            miningProcessDto.setMostRecentSyncError(errorDto);
        }


        // Follows the same pattern as the alerts: the list is always set and is empty when the
        // entity has none.
        List<MiningProcessAdHocEventDto> adHocEventDtos = new ArrayList<>();
        Set<MiningProcessAdHocEvent> adHocEvents = miningProcess.getMiningProcessAdhocEvents();
        if (adHocEvents != null) {
            adHocEvents.forEach(adHocEvent -> {
                MiningProcessAdHocEventDto adHocEventDto = new MiningProcessAdHocEventDto();
                adHocEventDto.setId(adHocEvent.getId());
                adHocEventDto.setIsDismissed(adHocEvent.getIsDismissed());
                adHocEventDto.setEventName(adHocEvent.getEventName());
                adHocEventDtos.add(adHocEventDto);
            });
        }

        miningProcessDto.setAdHocEvents(adHocEventDtos);
        // The caller-computed steward flag is the last value set before the DTO is returned.
        miningProcessDto.setIsUserDataStewardOfCaseRecord(isUserDataStewardOfCaseRecord);

        return miningProcessDto;
    }
}
