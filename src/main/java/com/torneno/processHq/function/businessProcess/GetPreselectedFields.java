/*
 * Exposes an expression function that returns metadata maps for the preselected fields of a mining
 * process, looked up by the process UUID passed as the first argument. eval resolves the process
 * providers through the mining process service. It then asks the preselected-fields collector for
 * all fields, event fields or case fields, depending on the optional second argument. Each field
 * becomes a map built by GetFieldsUtil and tagged with the root record type UUID of the matching
 * event or case provider. An unknown process, or one with no providers, yields an empty list
 * rather than an error.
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
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.miningdatasync.data.MiningDataFieldInfo;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.processHq.function.utils.GetFieldsUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetPreselectedFields extends Function {

    private static final long serialVersionUID = 1L;
    
    public static final Id FN_ID = new Id(Domain.SYS, "phq_businessProcess_getPreselectedFields");
    
    /**
     * Keyword names in positional order, so value[0] is the process UUID and value[1], when
     * present, is the event flag.
     */
    private static final String[] KEYWORDS = new String[] { "miningProcessUuid", "isForEvent" };

    private final transient Logger logger = LoggerFactory.getLogger(GetPreselectedFields.class);

    private final transient PreselectedFieldsCollector preselectedFieldsCollector;

    private final transient MiningProcessService miningProcessService;

    public GetPreselectedFields(MiningProcessService miningProcessService, PreselectedFieldsCollector preselectedFieldsCollector) {
        setKeywords(KEYWORDS);
        this.miningProcessService = miningProcessService;
        this.preselectedFieldsCollector = preselectedFieldsCollector;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        // One or two arguments are accepted; any other count is rejected here before any argument
        // is read.
        ParameterCountException.check(value, 1, 2);

        String miningProcessUuid = String.valueOf(value[0]);
        // Stays null when the flag is omitted or null, and null selects the all-fields branch
        // below rather than defaulting to either event or case.
        Boolean isForEvent = null;
        if (value.length == 2 && !value[1].isNull() && value[1] != null) {
            isForEvent = value[1].booleanValue();
        }
        Set<MiningProcessProvider> processProviders = getAllMiningProcessProvidersByUuid(miningProcessUuid);
        // An empty list of maps is returned, so callers get the same type whether or not providers
        // were found.
        if (processProviders.isEmpty()) {
            return Type.LIST_OF_MAP.valueOf(new ImmutableDictionary[0]);
        }
        List<ImmutableDictionary> preselectedFieldMetadataMaps = new ArrayList<>();
        // Three-way choice: null gathers every preselected field, true only event fields, false
        // only case fields. In the null branch every field, case fields included, is tagged with
        // the event record type UUID, just as in the event branch.
        if (isForEvent == null) {
            List<MiningDataFieldInfo> preselectedFields =
                    preselectedFieldsCollector.getAllPreselectedFields(processProviders);
            String eventRecordTypeUuid = getEventRecordUuid(processProviders);
            for (MiningDataFieldInfo miningDataFieldInfo : preselectedFields) {
                preselectedFieldMetadataMaps.add(GetFieldsUtil.buildFieldMapForField(miningDataFieldInfo, eventRecordTypeUuid));
            }
        } else if (isForEvent) {
            List<MiningDataFieldInfo> preselectedFields =
                    preselectedFieldsCollector.getEventOrCasePreselectedFields(processProviders, true);
            String eventRecordTypeUuid = getEventRecordUuid(processProviders);
            for (MiningDataFieldInfo miningDataFieldInfo : preselectedFields) {
                preselectedFieldMetadataMaps.add(GetFieldsUtil.buildFieldMapForField(miningDataFieldInfo, eventRecordTypeUuid));
            }
        } else {
            List<MiningDataFieldInfo> preselectedFields =
                    preselectedFieldsCollector.getEventOrCasePreselectedFields(processProviders, false);
            // Case fields are tagged with the case provider's root record type UUID, which is null
            // if no provider has the CASE type.
            String caseRecordTypeUuid = getCaseRecordUuid(processProviders);
            for (MiningDataFieldInfo miningDataFieldInfo : preselectedFields) {
                preselectedFieldMetadataMaps.add(GetFieldsUtil.buildFieldMapForField(miningDataFieldInfo, caseRecordTypeUuid));
            }
        }
        return Type.LIST_OF_MAP.valueOf(preselectedFieldMetadataMaps.toArray(new ImmutableDictionary[0]));
    }

    /**
     * A MiningProcessNotFoundException is logged and turned into an empty set, so an unknown UUID
     * reaches eval's empty-result branch instead of failing the expression.
     */
    private Set<MiningProcessProvider> getAllMiningProcessProvidersByUuid(String miningProcessUuid) {
        Set<MiningProcessProvider> processProviders = null;
        try {
            processProviders = miningProcessService.getProcessProvidersByUuid(miningProcessUuid);
        } catch (MiningProcessNotFoundException e) {
            logger.error("Unable to get mining process providers with miningProcessUuid " + miningProcessUuid);
            return new HashSet<>();
        }
        return processProviders;
    }
    
    /**
     * Takes the root record type UUID of the first EVENT provider, or null when none is EVENT.
     * With several EVENT providers, the set's iteration order decides which one is used.
     */
    static String getEventRecordUuid(Set<MiningProcessProvider> miningProcessProviders) {
        return miningProcessProviders.stream()
                .filter(miningProcessProvider -> miningProcessProvider.getProviderType() == MiningProcessProvider.MiningProcessProviderType.EVENT)
                .map(provider -> provider.getDataset().getRootRecordTypeUuid()).findFirst().orElse(null);
    }

    /**
     * Same lookup as getEventRecordUuid, but for providers of type CASE.
     */
    static String getCaseRecordUuid(Set<MiningProcessProvider> miningProcessProviders) {
        return miningProcessProviders.stream()
                .filter(miningProcessProvider -> miningProcessProvider.getProviderType() == MiningProcessProvider.MiningProcessProviderType.CASE)
                .map(provider -> provider.getDataset().getRootRecordTypeUuid()).findFirst().orElse(null);
    }
}
