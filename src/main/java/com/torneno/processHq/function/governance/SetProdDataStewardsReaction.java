/*
 * Reaction that replaces the production data steward role map of one record type with given groups
 * and users. It reads three arguments: an integer record type id, a list of integer group ids and
 * a list of user strings. The id lists become sets and are put in a RoleMap under the prod data
 * steward role. The definition service stores the map. Privilege and not-found failures come back
 * as a localized error dictionary rather than an exception.
 */
package com.torneno.processHq.function.governance;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ContextDependentReactionFunction;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.object.action.ReturnDictionary;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.Roles;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.LocaleFormatter;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class SetProdDataStewardsReaction implements ContextDependentReactionFunction {
    /**
     * getKey returns this string, so it must stay unique among reactions and match the key
     * interface calls use.
     */
    private static final String SET_PROD_DATA_STEWARDS_REACTION_KEY = "phq_gov_setProdDataStewards_reaction";
    private static final Logger LOG = Logger.getLogger(SetProdDataStewardsReaction.class);
    private final RecordTypeDefinitionService recordTypeDefinitionService;


    public SetProdDataStewardsReaction(RecordTypeDefinitionService recordTypeDefinitionService) {
        this.recordTypeDefinitionService = recordTypeDefinitionService;
    }

    @Override
    public String getKey() {
        return SET_PROD_DATA_STEWARDS_REACTION_KEY;
    }


    @Override
    public Value activate(Value[] args, AppianScriptContext context) {
        // args[0] arrives as an integer and is widened to long because the definition service
        // takes a Long id.
        final int recordTypeIdInt = Type.INTEGER.castStorage(args[0], context.getSession());
        final Long recordTypeId = (long) recordTypeIdInt;

        final Integer[] dataStewardGroupsWithAdmin = Type.LIST_OF_INTEGER.castStorage(args[1],
                context.getSession());

        // Collecting to a set drops repeated group ids, so [3, 3, 7] becomes {3, 7}.
        final Set<Long> dataStewardGroupLongs = Arrays.stream(dataStewardGroupsWithAdmin).map(Integer::longValue).collect(Collectors.toSet());

        final String[] dataStewardUsersWithAdmin =  Type.LIST_OF_STRING.castStorage(args[2], context.getSession());

        final Set<String> dataStewardUsers = Arrays.stream(dataStewardUsersWithAdmin).collect(Collectors.toSet());

        // Both the groups and the users are set under the prod data steward role only.
        final RoleMap roleMap = RoleMap.builder()
                .groups(Roles.RECORD_TYPE_PROD_DATA_STEWARD, dataStewardGroupLongs)
                .users(Roles.RECORD_TYPE_PROD_DATA_STEWARD, dataStewardUsers).build();

        try {
            this.recordTypeDefinitionService.setRoleMapProdDataStewards(recordTypeId, roleMap);
        } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
            LOG.warn(String.format("Could not set Prod Data Steward role map for record %s .",
                    recordTypeId + e.getMessage()));
            return ReturnDictionary.returnError(ErrorCode.RECORD_TYPE_NOT_FOUND_INSUFFICIENT_PRIVILEGES.getMessage(
                    new LocaleFormatter(context.getLocale()), new Object[]{recordTypeId}));
        }
        // Success wraps TRUE in the return dictionary so callers check one shape for both
        // outcomes.
        return ReturnDictionary.returnSuccess(Value.TRUE);
    }

}
