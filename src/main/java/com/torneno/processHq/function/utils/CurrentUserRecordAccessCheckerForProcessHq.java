/*
 * Decides, per record type UUID, whether the current user gets full record viewer access, either
 * by holding the data steward or prod data steward role on the record type, or by passing the
 * mining process analyst privilege check while the record type belongs to that mining process.
 * Each answer is memoized per record type, and the mining process and its set of record type UUIDs
 * are each loaded at most once per instance, so one instance serves a single mining process UUID.
 * Failures in the data steward lookup and in building the record type set count as no access
 * instead of being thrown.
 */
package com.torneno.processHq.function.utils;

import com.torneno.datafabricdependency.service.DataFabricDependencyService;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.service.DataStewardPrivilegeEscalator;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.type.refs.GroupRef;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is used by {@link EvalWithDataStewardSecurityContextFn} to determine if a user has full record access for a
 * particular record type. It allows users who are
 * <ol>
 *     <li>Data Stewards of the record type
 *     <li>Mining Process Analyst of a Mining Process, if the record type is included in the Mining Process
 * </ol>
 */
public class CurrentUserRecordAccessCheckerForProcessHq implements DataStewardPrivilegeEscalator.CurrentUserRecordAccessChecker {

    private final SecurityEscalator securityEscalator;
    private final RecordTypeDefinitionService recordTypeDefinitionService;
    private final MiningProcessService miningProcessService;
    private final SecurityContextProvider securityContextProvider;
    private final KdbRdbmsIdBinder kdbRdbmsIdBinder;

    /**
     * Final answers keyed by record type UUID. A ConcurrentHashMap rejects null keys, so a null
     * UUID makes the lookup throw a NullPointerException.
     */
    private final Map<String, Boolean> recordTypeUuidToCachedAnswer;
    private final String miningProcessUuid;
    /**
     * Filled on first use and never refreshed; because the mining process UUID is fixed per
     * instance, one set is enough.
     */
    private Set<String> cachedSetOfRecordTypeUuidsInMiningProcess;

    private final DataFabricDependencyService dataFabricDependencyService;

    /**
     * Loaded on the first analyst check; if the service returned null, the field stays null and
     * the next check fetches it again.
     */
    private volatile MiningProcess miningProcess;

    public CurrentUserRecordAccessCheckerForProcessHq(SecurityEscalator securityEscalator,
                                                      RecordTypeDefinitionService recordTypeDefinitionService,
                                                      MiningProcessService miningProcessService,
                                                      SecurityContextProvider securityContextProvider,
                                                      KdbRdbmsIdBinder kdbRdbmsIdBinder,
                                                      DataFabricDependencyService dataFabricDependencyService,
                                                      String miningProcessUuid) {
        this.securityEscalator = securityEscalator;
        this.recordTypeDefinitionService = recordTypeDefinitionService;
        this.miningProcessService = miningProcessService;
        this.securityContextProvider = securityContextProvider;
        this.kdbRdbmsIdBinder = kdbRdbmsIdBinder;
        this.miningProcessUuid = miningProcessUuid;
        this.recordTypeUuidToCachedAnswer = new ConcurrentHashMap<>();
        this.dataFabricDependencyService = dataFabricDependencyService;
    }

    @Override
    public boolean doesCurrentUserHaveFullRecordViewerAccess(String recordTypeUuid) {
        // A cached false is returned as well, so a denial is not recomputed for the life of this
        // instance.
        Boolean answerFromCache = recordTypeUuidToCachedAnswer.get(recordTypeUuid);
        if (answerFromCache != null) {
            return answerFromCache;
        }

        // && binds tighter than ||, so this is steward OR (analyst AND included); for example, a
        // non-steward analyst whose record type is in the process gets true, and the inclusion
        // lookup runs only after the analyst check passes.
        boolean newAnswer = isCurrentUserDataStewardOfRecordType(recordTypeUuid) ||
                isUserAnalystOfMiningProcess(miningProcessUuid) &&
                    isRecordTypeIncludedInMiningProcess(miningProcessUuid, recordTypeUuid);

        // Two threads missing the cache at once both compute the answer, and the later put wins.
        recordTypeUuidToCachedAnswer.put(recordTypeUuid, newAnswer);
        return newAnswer;
    }

    /**
     * Check if the record type is included for the mining process that we're evaluating the expressions in
     */
    private boolean isRecordTypeIncludedInMiningProcess(String miningProcessUuid, String recordTypeUuid) {
        try {
            if (miningProcessUuid == null) {
                return false;
            }

            return getCachedSetOfRecordTypeUuidsInMiningProcess(miningProcessUuid).contains(recordTypeUuid);
        } catch (Exception e) {
            // Treat any failure as no access instead of propagating the error.
            return false;
        }
    }

    private Set<String> getCachedSetOfRecordTypeUuidsInMiningProcess(String miningProcessUuid) {
        if (cachedSetOfRecordTypeUuidsInMiningProcess == null) {
            // ImmutableSet.copyOf takes a snapshot, so record types added to the process later are
            // not seen, and a null element would throw into the caller's catch.
            cachedSetOfRecordTypeUuidsInMiningProcess = ImmutableSet.copyOf(
                GetRecordTypeUuidsUtil.getAllRecordTypeUuidsForProcess(
                        dataFabricDependencyService, miningProcessUuid
                )
            );
        }
        return cachedSetOfRecordTypeUuidsInMiningProcess;
    }

    private boolean isUserAnalystOfMiningProcess(String miningProcessUuid) {
        if (miningProcessUuid == null) {
            return false;
        }
        try {
            if (miningProcess == null) {
                miningProcess = miningProcessService.getByUuid(miningProcessUuid);
            }

            if (miningProcess == null) {
                return false;
            }

            // The lack of the analyst role is signalled only by InsufficientPrivilegesException; a
            // normal return means the user qualifies.
            miningProcessService.checkExactPrivilegesInRoleMap(
                miningProcess.getRoleMap(),
                Roles.MINING_PROCESS_ANALYST
            );
            return true;
        } catch (InsufficientPrivilegesException e) {
            return false;
        }
    }

    private boolean isCurrentUserDataStewardOfRecordType(String recordTypeUuid) {
        RoleMap recordTypeDefinitionRoleMap;
        try {
            // The record type and its role map are read through runAsAdmin, while the membership
            // test below still uses the current user's own identity.
            recordTypeDefinitionRoleMap = securityEscalator.runAsAdmin(() -> {
                RecordTypeDefinition recordType = recordTypeDefinitionService.getByUuid(recordTypeUuid);
                // A record type UUID that is not found, or any other exception here, falls into
                // the catch below and yields false.
                return recordTypeDefinitionService.getRoleMapWithProdDataSteward(
                        recordType.getId()
                );
            });
        } catch (Exception e) {
            // Treat any failure as no access instead of propagating the error.
            return false;
        }
        if (recordTypeDefinitionRoleMap == null) {
            return false;
        }

        Map<Role, RoleMapEntry> rmEntriesByRole = recordTypeDefinitionRoleMap.getEntriesByRole();
        RoleMapEntry dsRmEntry = rmEntriesByRole.get(Roles.RECORD_TYPE_DATA_STEWARD);
        RoleMapEntry pdsRmEntry = rmEntriesByRole.get(Roles.RECORD_TYPE_PROD_DATA_STEWARD);

        // If there are no roles for the data steward roles, there's no way a user can be a data steward of this object,
        // so we can short-circuit
        if (dsRmEntry == null && pdsRmEntry == null) {
            return false;
        }

        // The user's group references are converted into the numeric ids that the role map entries
        // check against; only the keys of the resulting map are used.
        SecurityContext securityContext = securityContextProvider.get();
        Map<Long, GroupRef> kGroupIds = kdbRdbmsIdBinder.fromRdbmsGroupRefToK(securityContext.getMemberGroupRefs());
        Set<Long> memberGroupIds = kGroupIds.keySet();
        String username = securityContext.getUserRef().getUsername();

        // Holding either role is enough, and a missing entry for one role does not block the
        // other.
        return (dsRmEntry != null && dsRmEntry.hasPermissionInRole(username, memberGroupIds)) ||
            (pdsRmEntry != null && pdsRmEntry.hasPermissionInRole(username, memberGroupIds));
    }
}
