/*
 * Shared by the create and update KPI reactions. It takes a KPI value, an array of scope records,
 * a log id and an optional flag to subscribe the current user. The KPI is stamped with audit
 * fields, given the first scope, and converted to an entity. It is then updated through the
 * insight manager when its id is positive and created through the KPI service otherwise.
 * Subscription runs only after the save. The result is a success result holding the KPI id, or a
 * failed result with a message.
 */
package com.torneno.processHq.reactions.explore.customKpi;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.miningKpiInsight.MiningKpiInsightManager;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.persistence.service.MiningKpiSubscriberService;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningScopeDto;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.torneno.core.expr.exceptions.ParameterCountException.check;
import static com.torneno.core.expr.portable.Value.isNull;
import static com.torneno.processHq.utils.MiningProcessResultUtils.getFailedResult;
import static com.torneno.processHq.utils.MiningProcessResultUtils.getSuccessResult;
import static java.lang.System.currentTimeMillis;
import static java.util.Arrays.asList;

public class CreateOrUpdateKpiHelper {
    private final CustomKpiDtoConverter customKpiDtoConverter;
    private final MiningKpiService miningKpiService;
    private final MiningKpiInsightManager miningKpiInsightManager;
    private final SecurityContextProvider securityContextProvider;
    private final MiningKpiSubscriberService miningKpiSubscriberService;

    private static final int PROCESS_MINING_KPI_DTO_INDEX = 0;
    private static final int PROCESS_MINING_SCOPE_DTO_INDEX = 1;
    private static final int PROCESS_MINING_LOG_ID_INDEX = 2;
    private static final int PROCESS_MINING_SUBSCRIBE_CURRENT_USER_TO_KPI = 3;

    private static final Logger logger = LoggerFactory.getLogger(CreateOrUpdateKpiHelper.class);

    public CreateOrUpdateKpiHelper (CustomKpiDtoConverter customKpiDtoConverter, MiningKpiService miningKpiService,
                                           MiningKpiInsightManager miningKpiInsightManager,
                                           SecurityContextProvider securityContextProvider,
                                           MiningKpiSubscriberService miningKpiSubscriberService) {
        this.customKpiDtoConverter = customKpiDtoConverter;
        this.miningKpiService = miningKpiService;
        this.miningKpiInsightManager = miningKpiInsightManager;
        this.securityContextProvider = securityContextProvider;
        this.miningKpiSubscriberService = miningKpiSubscriberService;
    }

    Value createOrUpdate(Value[] args) {
        // Three or four arguments are accepted; the fourth, the subscribe flag, defaults to false
        // when absent.
        check(args, 3, 4);
        final Value kpiValue = args[PROCESS_MINING_KPI_DTO_INDEX];

        // The scope argument must be a Record array. This cast and the scope conversion run before
        // the null check and outside the try block, so malformed scope input throws instead of
        // returning a failed result.
        final List<Record> scopeRecords = new ArrayList<>(asList((Record[]) args[PROCESS_MINING_SCOPE_DTO_INDEX].getValue()));
        // The log id is used only to build the insufficient-privileges message.
        String logId = (String) args[PROCESS_MINING_LOG_ID_INDEX].getValue();
        boolean shouldSubscribeCurrentUserToKpi = false;
        if(args.length == 4) {
            shouldSubscribeCurrentUserToKpi = args[PROCESS_MINING_SUBSCRIBE_CURRENT_USER_TO_KPI].booleanValue();
        }

        List<ProcessMiningScopeDto> scopeDtos = new ArrayList<>();
        scopeRecords.forEach(scopeRecord -> {
            // Each record is converted through its own type's valueOf before being wrapped in a
            // scope DTO.
            scopeDtos.add(new ProcessMiningScopeDto(scopeRecord.getType().valueOf(scopeRecord)));
        });

        // A null KPI value returns a failed result rather than throwing.
        if (isNull(kpiValue)) {
            return getFailedResult("Expected non-null ProcessMiningCustomKpiDto");
        }
        try {
            final ProcessMiningCustomKpiDto kpiDto = kpiDtoWithAuditInfo(kpiValue);

            // Only the first scope is kept. An empty scope array makes get(0) throw, and the
            // generic catch turns that into a failed result.
            kpiDto.setScope(scopeDtos.get(0));
            final MiningKpi miningKpi = customKpiDtoConverter.convertFromDto(kpiDto);

            Long kpiId;

            // A positive id means an existing KPI. For example, id 42 is updated in place and 42
            // is returned, while id 0 or below goes to create and the service's new id is
            // returned.
            if(miningKpi.getId() > 0){
                kpiId = (miningKpi.getId());
                miningKpiInsightManager.updateKpi(miningKpi);
            } else {
                kpiId = miningKpiService.create(miningKpi);
            }

            // Subscribing happens after the KPI is saved, so a subscription failure is logged and
            // the stored KPI id is still returned.
            if(shouldSubscribeCurrentUserToKpi){
                try {
                    miningKpiSubscriberService.addCurrentUserAsSubscriber(kpiId);
                } catch (Exception e) {
                    logger.error("Failed to subscribe current user to kpi with id " + kpiId, e);
                }
            }


            // Type.INTEGER takes an int, so the Long id is narrowed with intValue.
            return getSuccessResult(Type.INTEGER.valueOf(kpiId.intValue()));

        } catch (InsufficientPrivilegesException e) {
            final String msg = "Unable to access mining process with logId " + logId;
            logger.error(msg, e);
            return getFailedResult(msg);
        } catch (Exception e) {
            final String msg = "Failed to persist kpi from value: " + kpiValue;
            logger.error(msg, e);
            return getFailedResult(msg);
        }
    }

    /**
     * Both timestamps share one clock reading, so a new KPI gets identical created and updated
     * times. Created fields are set only when the id is null or not positive; updated fields are
     * always set. The user is recorded by name, not uuid.
     */
    private ProcessMiningCustomKpiDto kpiDtoWithAuditInfo(final Value kpiValue) {
        final ProcessMiningCustomKpiDto kpiDto = new ProcessMiningCustomKpiDto(kpiValue);
        final String username = securityContextProvider.get().getName();
        final long currentTimeMillis = currentTimeMillis();
        if (kpiDto.getId() == null || kpiDto.getId() <= 0) {
            kpiDto.setCreatedBy(username);
            kpiDto.setCreatedTs(new Timestamp(currentTimeMillis));
        }
        kpiDto.setUpdatedBy(username);
        kpiDto.setUpdatedTs(new Timestamp(currentTimeMillis));
        return kpiDto;
    }
}
