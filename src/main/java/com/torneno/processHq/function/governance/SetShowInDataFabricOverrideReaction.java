/*
 * Reaction that turns the show-in-data-fabric override on or off for one or more Process HQ record
 * types. Its first argument is a list of record type uuids; its second is an override name,
 * compared with SHOW_IN_DATA_FABRIC's name to yield the boolean. Lists with more than one uuid go
 * to the bulk service call, otherwise the single-record call is used. Failures are logged and
 * returned as an error dictionary.
 */
package com.torneno.processHq.function.governance;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ContextDependentReactionFunction;
import com.torneno.object.action.ReturnDictionary;
import com.torneno.processhqrecord.model.ShowInDataFabricOverride;
import com.torneno.processhqrecord.service.ProcessHqRecordTypeService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class SetShowInDataFabricOverrideReaction implements ContextDependentReactionFunction {
    private static final String SET_SHOW_IN_DATA_FABRIC_OVERRIDE_REACTION_KEY = "phq_gov_setShowInDataFabricOverride_reaction";
    private static final Logger LOG = Logger.getLogger(SetShowInDataFabricOverrideReaction.class);
    private final ProcessHqRecordTypeService processHqRecordTypeService;


    public SetShowInDataFabricOverrideReaction(ProcessHqRecordTypeService processHqRecordTypeService) {
        this.processHqRecordTypeService = processHqRecordTypeService;
    }

    @Override
    public String getKey() {
        return SET_SHOW_IN_DATA_FABRIC_OVERRIDE_REACTION_KEY;
    }


    @Override
    public Value activate(Value[] args, AppianScriptContext context) {
        final List<String> recordTypeUuids = Arrays.stream(Type.LIST_OF_STRING.castStorage(args[0],
                context.getSession())).collect(Collectors.toList());

        // Only an exact match with the SHOW_IN_DATA_FABRIC override name gives true; any other
        // name, such as another override value, gives false.
        final boolean showInDataFabricOverride = Type.STRING.castStorage(args[1],
                context.getSession()).equals(ShowInDataFabricOverride.SHOW_IN_DATA_FABRIC.getOverrideName());

        try {
            // Size 1 takes the single call; an empty list also takes that branch, where get(0)
            // throws IndexOutOfBoundsException, which the catch below turns into an error result.
            if (recordTypeUuids.size() > 1) {
                processHqRecordTypeService.bulkSetShowInDataFabricOverride(recordTypeUuids, showInDataFabricOverride);
            } else {
                processHqRecordTypeService.setShowInDataFabricOverride(recordTypeUuids.get(0), showInDataFabricOverride);
            }
        } catch (Exception e) {
            // The whole uuid list is logged, because in the bulk case the failing record is not
            // known here.
            LOG.error(String.format("Could not set showInDataFabricOverride for PHQ records %s .", recordTypeUuids), e);
            return ReturnDictionary.returnError(e.getMessage());
        }
        return ReturnDictionary.returnSuccess(Value.TRUE);
    }
}
