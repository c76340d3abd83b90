/*
 * Reaction that sets the display name override of a Process HQ record type identified by its uuid.
 * It casts its two arguments to strings and passes them to the record type service. Any exception
 * is logged with its stack trace and returned as an error dictionary carrying the exception
 * message.
 */
package com.torneno.processHq.function.governance;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ContextDependentReactionFunction;
import com.torneno.object.action.ReturnDictionary;
import com.torneno.processhqrecord.service.ProcessHqRecordTypeService;

import org.apache.log4j.Logger;

public class SetRecordNameOverrideReaction implements ContextDependentReactionFunction {
    private static final String SET_RECORD_NAME_OVERRIDE_REACTION_KEY = "phq_gov_setRecordNameOverride_reaction";
    private static final Logger LOG = Logger.getLogger(SetRecordNameOverrideReaction.class);
    private final ProcessHqRecordTypeService processHqRecordTypeService;


    public SetRecordNameOverrideReaction(ProcessHqRecordTypeService processHqRecordTypeService) {
        this.processHqRecordTypeService = processHqRecordTypeService;
    }

    @Override
    public String getKey() {
        return SET_RECORD_NAME_OVERRIDE_REACTION_KEY;
    }


    @Override
    public Value activate(Value[] args, AppianScriptContext context) {
        // Casting to Object makes String.valueOf(Object) the chosen overload, so a null cast
        // result becomes the text "null" rather than raising an exception here.
        final String recordTypeUuid = String.valueOf((Object) Type.STRING.castStorage(args[0], context.getSession()));
        final String recordNameOverride = String.valueOf((Object) Type.STRING.castStorage(args[1], context.getSession()));

        // Every exception is caught, so the caller always receives a return dictionary, either the
        // error message or TRUE.
        try {
            processHqRecordTypeService.setRecordNameOverride(recordTypeUuid, recordNameOverride);
        } catch (Exception e) {
            LOG.error(String.format("Could not set recordNameOverride for PHQ record %s .", recordTypeUuid), e);
            return ReturnDictionary.returnError(e.getMessage());
        }
        return ReturnDictionary.returnSuccess(Value.TRUE);
    }

}
