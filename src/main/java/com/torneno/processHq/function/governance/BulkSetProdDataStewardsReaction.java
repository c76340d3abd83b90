/*
 * Bulk-assigns groups and users to the prod data steward role map of a set of record types when
 * the reaction is activated. The three positional arguments are turned into sets and passed in a
 * single call to the record type definition service. If no groups and no users are given, the
 * service is never called. A success dictionary holding TRUE is returned otherwise, unless the
 * service throws: then a warning is logged and a localized error dictionary is returned.
 */
package com.torneno.processHq.function.governance;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ContextDependentReactionFunction;
import com.torneno.object.action.ReturnDictionary;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.LocaleFormatter;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class BulkSetProdDataStewardsReaction implements ContextDependentReactionFunction {

    private static final String BULK_SET_PROD_DATA_STEWARDS_REACTION_KEY = "phq_gov_bulkSetProdDataStewards_reaction";

    private final RecordTypeDefinitionService recordTypeDefinitionService;
    private static final Logger LOG = Logger.getLogger(BulkSetProdDataStewardsReaction.class);

    public BulkSetProdDataStewardsReaction(RecordTypeDefinitionService recordTypeDefinitionService) {
        this.recordTypeDefinitionService = recordTypeDefinitionService;
    }

    @Override
    public String getKey() {
        return BULK_SET_PROD_DATA_STEWARDS_REACTION_KEY;
    }

    @Override
    public Value activate(Value[] args, AppianScriptContext context) {
        // args[0] holds record type ids, args[1] group ids and args[2] usernames. Collecting into
        // sets drops duplicates, so ids [5, 5, 7] become {5, 7}, and the integer ids are widened
        // to Long for the service.
        Set<Long> recordTypeIds = Arrays.stream(Type.LIST_OF_INTEGER.castStorage(args[0], context.getSession()))
                .map(Integer::longValue)
                .collect(Collectors.toSet());
        Set<Long> groups = Arrays.stream(Type.LIST_OF_INTEGER.castStorage(args[1], context.getSession()))
                .map(Integer::longValue)
                .collect(Collectors.toSet());
        Set<String> users = Arrays.stream(Type.LIST_OF_STRING.castStorage(args[2], context.getSession()))
                .collect(Collectors.toSet());

        // With nothing to assign, this returns success even when record type ids were given.
        if (groups.isEmpty() && users.isEmpty()) {
            return ReturnDictionary.returnSuccess(Value.TRUE);
        }

        try {
            recordTypeDefinitionService.bulkSetRoleMapProdDataStewards(recordTypeIds, groups, users);
        } catch (Exception e) {
            LOG.warn(String.format("Could not set Prod Data Steward role map for records %s .", recordTypeIds + e.getMessage()), e);
            // Every exception is reported as the not-found-or-insufficient-privileges error,
            // formatted in the caller's locale with the id set, instead of being thrown.
            return ReturnDictionary.returnError(ErrorCode.RECORD_TYPE_NOT_FOUND_INSUFFICIENT_PRIVILEGES.getMessage(
                    new LocaleFormatter(context.getLocale()), recordTypeIds));
        }
        return ReturnDictionary.returnSuccess(Value.TRUE);
    }
}
