/*
 * Expression function that resolves a URL stub to a record type for the governance page. It takes
 * the definition from the governance lookup and loads the Process HQ entity by the definition's
 * UUID. It converts the definition to a designer DTO whose data fabric visibility is recalculated
 * from the entity's override. The result is a map with the DTO, the last completed sync time from
 * the helper, and the name override. A stub with no definition, or any exception along the way,
 * yields an empty map.
 */
package com.torneno.processHq.function.governance;

import com.torneno.convert.record.RecordTypeToDtoConverter;
import com.torneno.core.API;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.processHq.governance.service.GovernanceRecordTypeLookup;
import com.torneno.processhqrecord.entities.ProcessHqRecordTypeEntity;
import com.torneno.processhqrecord.model.ShowInDataFabricOverride;
import com.torneno.processhqrecord.service.ProcessHqRecordTypeService;
import com.torneno.record.domain.AbstractRecordType;
import com.torneno.record.domain.ReadOnlyRecordTypeDefinition;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.type.cdt.DesignerDtoRecordType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
    phq_gov_getRecordTypeByUrlStub: returns the record type, its last completed sync time and its name override
    for the given URL stub, or an empty map if none is found.
*/
public class GetRecordTypeByUrlStubGovernanceFunction extends Function {
    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(GetRecordTypeByUrlStubGovernanceFunction.class);
    private static final String FN_NAME = "phq_gov_getRecordTypeByUrlStub";
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    private static final String[] KEYWORDS = new String[]{"urlStub"};

    /**
     * Keys of the dictionary that eval returns on a successful lookup.
     */
    static final String RECORD_TYPE = "recordType";
    static final String LAST_SYNCED_TIME = "lastSyncedTime";
    static final String RECORD_NAME_OVERRIDE = "recordNameOverride";
    static final String SHOW_IN_DATA_FABRIC_OVERRIDE = "showInDataFabricOverride";
    /**
     * Marked transient, so Java serialization of the function object leaves these services out.
     */
    private final transient GovernanceRecordTypeLookup<PagingInfo> governanceRecordTypeLookup;
    private final transient ProcessHqRecordTypeService processHqRecordTypeService;
    private final transient RecordTypeFactory recordTypeFactory;
    private final transient RecordTypeToDtoConverter recordTypeToDtoConverter;
    private final transient GetLastCompletedSyncTimeForGovernanceHelper getLastCompletedSyncTimeHelper;

    public GetRecordTypeByUrlStubGovernanceFunction(GovernanceRecordTypeLookup<PagingInfo> governanceRecordTypeLookup, ProcessHqRecordTypeService processHqRecordTypeService, RecordTypeFactory recordTypeFactory, RecordTypeToDtoConverter recordTypeToDtoConverter, GetLastCompletedSyncTimeForGovernanceHelper getLastCompletedSyncTimeHelper) {
        this.governanceRecordTypeLookup = governanceRecordTypeLookup;
        this.processHqRecordTypeService = processHqRecordTypeService;
        this.recordTypeFactory = recordTypeFactory;
        this.recordTypeToDtoConverter = recordTypeToDtoConverter;
        this.getLastCompletedSyncTimeHelper = getLastCompletedSyncTimeHelper;
        // KEYWORDS names the single argument, which eval reads positionally as value[0].
        setKeywords(KEYWORDS);
    }


    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        String urlStub = Type.STRING.castStorage(value[0], context);
        try {
            ReadOnlyRecordTypeDefinition recordTypeDefinition = governanceRecordTypeLookup.getByUrlStubForGovernancePage(urlStub);
            // A null definition skips the block and falls through to the empty map.
            if (recordTypeDefinition != null) {
                // The entity is dereferenced later without a null check. A null here therefore
                // surfaces as an exception that the catch turns into an empty map.
                ProcessHqRecordTypeEntity processHqRecordType = processHqRecordTypeService
                    .getByRootRecordTypeUuid(recordTypeDefinition.getUuid());
                AbstractRecordType recordType = recordTypeFactory.getRecordTypeReadOnly(recordTypeDefinition);
                DesignerDtoRecordType recordTypeDto = recordTypeToDtoConverter.convert(recordType);
                // Replaces the visibility the converter set with one that takes the Process HQ
                // override into account.
                recordTypeDto.setIsVisibleInDataFabric(getCalculatedIsVisibleInDataFabricValue(processHqRecordType, recordTypeDefinition));

                Map<String, Value> recordTypeInfoMap = new HashMap<>();
                recordTypeInfoMap.put(RECORD_TYPE, API.typedValueToValue(recordTypeDto.toTypedValue()));
                // Sync time is looked up by the DTO's UUID, so the map always gets an entry,
                // possibly a null timestamp.
                recordTypeInfoMap.put(LAST_SYNCED_TIME, getLastSyncedTime(recordTypeDto));
                recordTypeInfoMap.put(RECORD_NAME_OVERRIDE, Type.STRING.valueOf(getNameOverride(processHqRecordType)));
                return Type.MAP.valueOf(ImmutableDictionary.of(recordTypeInfoMap));
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, so the caller gets the same empty map as for
            // an unknown stub.
            LOG.error(String.format("Could not obtain a record type by URL stub - '%s': %s .", urlStub, e.getMessage()), e);
        }
        return Type.MAP.valueOf(ImmutableDictionary.empty());
    }

    // Visible if explicitly shown, or if there is no override and the record type itself is visible.
    private boolean getCalculatedIsVisibleInDataFabricValue(ProcessHqRecordTypeEntity processHqRecordType, ReadOnlyRecordTypeDefinition recordTypeDefinition) {
        // For example, NO_OVERRIDE with a visible definition gives true and SHOW_IN_DATA_FABRIC
        // gives true whatever the definition says. Any other override value gives false even when
        // the definition is visible.
        return
            ShowInDataFabricOverride.SHOW_IN_DATA_FABRIC.equals(processHqRecordType.getShowInDataFabricOverride()) || (
                ShowInDataFabricOverride.NO_OVERRIDE.equals(processHqRecordType.getShowInDataFabricOverride()) && recordTypeDefinition.getIsVisibleInDataFabric()
            );
    }

    private Value getLastSyncedTime(DesignerDtoRecordType recordTypeDto) {
        // The helper takes a list, so the one UUID is wrapped in a singleton list.
        Map<String, Value> uuidToSyncTime = getLastCompletedSyncTimeHelper
            .getUuidToLastCompletedSyncedTimeMap(Collections.singletonList(recordTypeDto.getUuid()));
        // A record type with no completed sync gets a null timestamp instead of a missing entry.
        return uuidToSyncTime.getOrDefault(recordTypeDto.getUuid(), Type.TIMESTAMP.nullValue());
    }

    private String getNameOverride(ProcessHqRecordTypeEntity processHqRecordType) {
        return processHqRecordType.getRecordNameOverride();
    }

    @Override
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.RDBMS;
    }
}
