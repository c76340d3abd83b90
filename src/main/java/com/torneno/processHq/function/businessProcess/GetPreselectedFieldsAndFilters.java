/*
 * Expression function that takes a mining process uuid and an isForEvent flag and returns
 * preselected field metadata and filters for either the event or the case provider. eval returns
 * the shared EMPTY_RETURN_MAP at each early exit: outside a context where data stewards can view
 * record types, when no providers are found or access is denied, or when the chosen provider type
 * is absent. Otherwise the preselected fields come from PreselectedFieldsCollector, which receives
 * both providers. GetFieldsUtil then builds each field's map with rename and description-override
 * flags. The filters come from GetFiltersForMiningProcessProvider, for the chosen provider only.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.data.MiningDataFieldInfo;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.processHq.function.utils.GetFieldsUtil;
import com.torneno.record.service.DataStewardPrivilegeEscalator;
import com.torneno.security.acl.Roles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Returns a map with two keys: `preselectedFields`, the metadata of the preselected fields of a mining process,
 * and `filters`, the filters of its event or case provider.
 *
**/

public class GetPreselectedFieldsAndFilters extends Function {

    private static final long serialVersionUID = 1L;

    public static final Id FN_ID = new Id(Domain.SYS, "phq_businessProcess_getPreselectedFieldsAndFilters");

    private static final String PARAM_MINING_PROCESS_UUID = "miningProcessUuid";
    private static final String PARAM_IS_FOR_EVENT = "isForEvent";
    /**
     * Uuid first and flag second; these are the two keywords eval reads.
     */
    private static final String[] KEYWORDS = { PARAM_MINING_PROCESS_UUID, PARAM_IS_FOR_EVENT };

    static final String PRESELECTED_FIELDS_KEY = "preselectedFields";
    static final String FILTERS_KEY = "filters";

    /**
     * The key order matches the value order in both EMPTY_RETURN_MAP and eval's result, since keys
     * and values pair up by index.
     */
    private static final String[] RESULTS_MAP_KEYS = new String[]{ PRESELECTED_FIELDS_KEY, FILTERS_KEY };
    /**
     * Shared empty result: an empty list of maps under preselectedFields and an empty map under
     * filters, so early exits have the same shape as a full result.
     */
    public static final Value<ImmutableDictionary> EMPTY_RETURN_MAP = Type.MAP.valueOf(new ImmutableDictionary(RESULTS_MAP_KEYS,
            new Value[]{Type.LIST_OF_MAP.valueOf(new ImmutableDictionary[0]), Type.MAP.valueOf(ImmutableDictionary.empty())}));

    private final transient Logger logger = LoggerFactory.getLogger(GetPreselectedFieldsAndFilters.class);
    private final transient PreselectedFieldsCollector preselectedFieldsCollector;
    private final transient MiningProcessService miningProcessService;
    private final transient KeywordedFunctionHelper keywordHelper;
    private final transient GetFiltersForMiningProcessProvider getFiltersForMiningProcessProvider;
    private final transient DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator;

    public GetPreselectedFieldsAndFilters(MiningProcessService miningProcessService,
                                          PreselectedFieldsCollector preselectedFieldsCollector,
                                          GetFiltersForMiningProcessProvider getFiltersForMiningProcessProvider,
                                          DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator) {
        setKeywords(KEYWORDS);
        this.miningProcessService = miningProcessService;
        this.keywordHelper = KeywordedFunctionHelper.builder()
                .requiredNotNull(PARAM_MINING_PROCESS_UUID)
                .requiredNotNull(PARAM_IS_FOR_EVENT)
                .build(this);
        this.preselectedFieldsCollector = preselectedFieldsCollector;
        this.getFiltersForMiningProcessProvider = getFiltersForMiningProcessProvider;
        this.dataStewardPrivilegeEscalator = dataStewardPrivilegeEscalator;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
        // Checks for exactly two arguments.
        check(args, 2, 2);
        // Runs before parameters are read, so outside such a context no provider lookup or
        // privilege check happens.
        if (!dataStewardPrivilegeEscalator.isInContextWhereDataStewardCanViewRecordTypes()){
            return EMPTY_RETURN_MAP;
        }
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(args);

        String miningProcessUuid = params.getString(PARAM_MINING_PROCESS_UUID);
        Boolean isForEvent = params.getBoolean(PARAM_IS_FOR_EVENT);

        // Empty both when the process is missing and when the user lacks privileges, because the
        // helper catches both.
        Set<MiningProcessProvider> processProviders = getAllMiningProcessProvidersByUuid(miningProcessUuid);
        if (processProviders.isEmpty()){
            return EMPTY_RETURN_MAP;
        }

        // Both providers are looked up even though only one is chosen, because the collector takes
        // both.
        MiningProcessProvider eventMiningProcessProvider = getMiningProcessProvider(processProviders, MiningProcessProvider.MiningProcessProviderType.EVENT);
        MiningProcessProvider caseMiningProcessProvider = getMiningProcessProvider(processProviders, MiningProcessProvider.MiningProcessProviderType.CASE);
        // Boolean.TRUE.equals picks the event provider only for true. Example: isForEvent true
        // with no EVENT provider returns the empty map before any field or filter work.
        if ((Boolean.TRUE.equals(isForEvent) ? eventMiningProcessProvider : caseMiningProcessProvider) == null) {
            return EMPTY_RETURN_MAP;
        }

        List<ImmutableDictionary> preselectedFieldMetadataMaps = getPreselectedFields(caseMiningProcessProvider,
                                                                            eventMiningProcessProvider, isForEvent);

        // Uses the same provider that the check above found non-null.
        ImmutableDictionary filtersMap = getFiltersForMiningProcessProvider.getFilters(
                Boolean.TRUE.equals(isForEvent)? eventMiningProcessProvider : caseMiningProcessProvider, context);

       return Type.MAP.valueOf(new ImmutableDictionary(RESULTS_MAP_KEYS, new Value[]{
               Type.LIST_OF_MAP.valueOf(preselectedFieldMetadataMaps.toArray(new ImmutableDictionary[0])),
               Type.MAP.valueOf(filtersMap)}));

    }

    /**
     * Builds one metadata map per preselected field, in the order the collector returns them.
     */
    private List<ImmutableDictionary> getPreselectedFields(MiningProcessProvider caseMiningProcessProvider, MiningProcessProvider eventMiningProcessProvider, Boolean isForEvent) {

        List<ImmutableDictionary> preselectedFieldMetadataMaps = new ArrayList<>();

        PreselectedFieldsCollector.MiningDataFieldsAndUserSelectionInfos preselectedFieldInformation =
                preselectedFieldsCollector.getEventOrCasePreselectedFields(caseMiningProcessProvider, eventMiningProcessProvider, isForEvent);

        // Example: user-selected fields at paths p1 and p2, with a name override on p1 only. p1
        // lands in this set, so its map is built with the renamed flag true and p2's with false.
        Set<String> allRenamedFieldPaths = preselectedFieldInformation.getMiningUserSelectedFields().stream()
                .filter(miningUserSelectedField -> miningUserSelectedField.getFieldNameOverride() != null)
                .map(MiningUserSelectedField::getFieldPath).collect(Collectors.toSet());
        Set<String> allUpdatedDescriptionFieldPaths = preselectedFieldInformation.getMiningUserSelectedFields().stream()
                .filter(miningUserSelectedField -> miningUserSelectedField.getDescriptionOverride() != null)
                .map(MiningUserSelectedField::getFieldPath).collect(Collectors.toSet());
        // isForEvent is unboxed here. The chosen provider is the one already checked non-null in
        // eval, so getRecordUuid receives a provider.
        String mainRecordTypeUuid = isForEvent ? getRecordUuid(eventMiningProcessProvider) : getRecordUuid(caseMiningProcessProvider);

        for (MiningDataFieldInfo miningDataFieldInfo : preselectedFieldInformation.getMiningDataFieldInfos()) {
            preselectedFieldMetadataMaps.add(GetFieldsUtil.buildFieldMapForField(
                    miningDataFieldInfo,
                    allRenamedFieldPaths.contains(miningDataFieldInfo.getFieldPath()),
                    mainRecordTypeUuid,
                    allUpdatedDescriptionFieldPaths.contains(miningDataFieldInfo.getFieldPath())
            ));
        }
        return preselectedFieldMetadataMaps;
    }

    /**
     * Returns providers only when the privilege check passes. A not-found or privilege exception
     * is logged and turned into an empty set.
     */
    private Set<MiningProcessProvider> getAllMiningProcessProvidersByUuid(String miningProcessUuid) {
        try {
            Set<MiningProcessProvider> processProviders = miningProcessService.getProcessProvidersByUuid(miningProcessUuid);
            // The check is skipped for an empty set. Otherwise it uses the mining process of
            // whichever provider the set's iterator yields first.
            if (!processProviders.isEmpty()) {
                // Requires data steward or analyst privileges; administrator status alone is not enough.
                miningProcessService.checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(
                        processProviders.iterator().next().getMiningProcess(), Roles.MINING_PROCESS_ANALYST);
            }
            return processProviders;
        } catch (MiningProcessNotFoundException | InsufficientPrivilegesException e) {
            logger.error("Unable to get mining process providers with miningProcessUuid " + miningProcessUuid, e);
            return Collections.emptySet();
        }
    }

    private MiningProcessProvider getMiningProcessProvider(Set<MiningProcessProvider> processProviders,
                                                           MiningProcessProvider.MiningProcessProviderType providerType) {
        // Returns the first provider of the given type, or null when there is none. If several
        // share a type, the set's iteration order decides which one is returned.
        return processProviders.stream()
                .filter(miningProcessProvider -> providerType == miningProcessProvider.getProviderType())
                .findFirst().orElse(null);
    }

    /**
     * Package-visible helper giving the root record type uuid of the provider's dataset; it
     * expects a non-null provider.
     */
    static String getRecordUuid(MiningProcessProvider miningProcessProvider) {
        return miningProcessProvider.getDataset().getRootRecordTypeUuid();
    }


    /**
     * Reports the relational-database resource category.
     */
    @Override
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.RDBMS;
    }
}
