/*
 * Returns, as a list of maps, the field metadata that a mining data provider offers for one record
 * type, optionally limited to required fields. The arguments choose the provider kind (event or
 * case), the record type, whether to keep only required fields, and an optional companion record.
 * The registry does the lookup, and GetFieldsUtil turns each field into a map. A lookup failure
 * and an empty result both give an empty list rather than an error.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.miningdatasync.data.MiningDataFieldInfo;
import com.torneno.miningdatasync.data.MiningDataProviderRegistry;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.error.MiningDataProviderException;
import com.torneno.processHq.function.utils.GetFieldsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetAllInitiallySelectedFields extends Function {
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_businessProcess_getAllInitiallySelectedFields");
    /**
     * Keyword names in argument order. eval reads the arguments by position, so this order must
     * match the indices used there.
     */
    private static final String[] KEYWORDS = { "isForEvent", "recordTypeUuid", "onlyRequired", "companionRecordUuid" };

    private final transient Logger logger = LoggerFactory.getLogger(GetAllInitiallySelectedFields.class);
    private final transient MiningDataProviderRegistry miningDataProviderRegistry;

    public GetAllInitiallySelectedFields(MiningDataProviderRegistry miningDataProviderRegistry) {
        super();
        setKeywords(KEYWORDS);
        this.miningDataProviderRegistry = miningDataProviderRegistry;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
        // Three arguments are required; the companion record UUID is the optional fourth.
        ParameterCountException.check(args, 3, 4);
        boolean isForEvent = args[0].booleanValue();

        String recordTypeUuid = args[1].toString();
        boolean onlyRequired = args[2].booleanValue();

        String companionRecordUuid = null;
        // A missing, null or empty companion value all become null, so the registry sees one form
        // for "no companion".
        if (args.length > 3 && !args[3].isNull()) {
            companionRecordUuid = args[3].toString().equals("") ? null : args[3].toString();
        }

        List<MiningDataFieldInfo> fieldInfos = null;
        try {
            // The provider factory UUID comes from the event or the case provider type, chosen by
            // isForEvent. The two trailing arguments are a fresh empty ArrayList and an empty
            // list.
            fieldInfos = miningDataProviderRegistry.getFieldInfosForMiningDataProvider(
                    isForEvent ? MiningProcessProvider.MiningProcessProviderType.EVENT.getDataProviderFactoryUuid()
                            : MiningProcessProvider.MiningProcessProviderType.CASE.getDataProviderFactoryUuid(),
                    recordTypeUuid,
                    companionRecordUuid,
                    new ArrayList<>(),
                    Collections.emptyList());
        }
        catch (MiningDataProviderException e) {
            // The failure is logged with the record type UUID and then swallowed, so the caller
            // gets an empty list instead of an exception.
            if (isForEvent) {
                logger.error("Exception while trying to retrieve fields for event record type with uuid " + recordTypeUuid, e);
            }
            else {
                logger.error("Exception while trying to retrieve fields for case record type with uuid " + recordTypeUuid, e);
            }
            return Type.LIST_OF_MAP.valueOf(new ImmutableDictionary[0]);
        }

        if (fieldInfos == null || fieldInfos.isEmpty()) {
            return Type.LIST_OF_MAP.valueOf(new ImmutableDictionary[0]);
        }

        // Filtering runs after the empty check. If no field is required, the loop adds nothing and
        // the result is still an empty list.
        if (onlyRequired) {
            fieldInfos = fieldInfos.stream().filter(MiningDataFieldInfo::isRequired).collect(Collectors.toList());
        }

        List<ImmutableDictionary> fieldMetadataMaps = new ArrayList<>();

        for (MiningDataFieldInfo miningDataFieldInfo : fieldInfos) {
            fieldMetadataMaps.add(GetFieldsUtil.buildFieldMapForField(miningDataFieldInfo, false, recordTypeUuid, false));
        }

        return Type.LIST_OF_MAP.valueOf(fieldMetadataMaps.toArray(new ImmutableDictionary[] {}));
    }

    @Override
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.RDBMS;
    }
}
