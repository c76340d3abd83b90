/*
 * Implements an expression function that returns one page of record types for a governance
 * listing, as a data subset whose rows are maps. eval reads seven positional arguments: search
 * term, optional test username, paging info, source type/subtype pairs, source filters, and two
 * "configured" filter strings. It then queries the governance lookup, either directly as the
 * caller or, when a data governor names a test user, as that user inside a privilege-checked
 * block. For a non-empty page it fetches dependent-object counts and last-sync times for all of
 * the page's UUIDs at once. Each record type is then flattened into a map by five helpers that
 * write disjoint keys.
 */
package com.torneno.processHq.function.governance;

import com.torneno.common.paging.DataSubsetImpl;
import com.torneno.core.API;
import com.torneno.core.Constants;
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
import com.torneno.datafabricdependency.entities.DependentType;
import com.torneno.datafabricdependency.service.DataFabricDependencyService;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.processHq.branding.ProcessHqBrandingFacade;
import com.torneno.processHq.function.utils.CurrentUserDataGovernorCheckerForProcessHq;
import com.torneno.processHq.function.utils.CurrentUserRecordAccessCheckerForProcessHq;
import com.torneno.processHq.governance.model.GovernanceRecordType;
import com.torneno.processHq.governance.model.GovernanceRecordTypeQueryResult;
import com.torneno.processHq.governance.service.GovernanceRecordTypeLookup;
import com.torneno.record.service.DataStewardPrivilegeEscalator;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.sources.RecordSourceSubType;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.icons.RecordSourceIconProvider;
import com.torneno.record.sources.icons.RecordSourceIconProviderProvider;
import com.torneno.record.sources.icons.RecordSourceNameProvider;
import com.torneno.record.sources.icons.SourceIcon;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.PagingInfoConverter;
import com.torneno.suiteapi.common.paging.TypedValueDataSubset;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

public class GetRecordTypeListForGovernanceFunction extends Function {

    private static final String FN_NAME = "phq_gov_getRecordTypeListForGovernance";

    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    private static final long serialVersionUID = 1L;
    /**
     * The order of these names matches the indices eval reads from its value array, 0 through 6,
     * so reordering them would feed arguments into the wrong parameters.
     */
    private static final String[] KEYWORDS = new String[] {"searchTerm", "testUserSecurityUsername", "pagingInfo",
            "sourceTypes", "sourceUuids", "dataCatalogConfigured", "recordEventsConfigured"};

    /**
     * This is a map key used to read the parameter that passes a list of
     * sourceType+sourceSubType pairs. This is the expected data type from the
     * expression editor
     */
    static final String SOURCE_TYPE_MAP_KEY = "sourceType";
    /**
     * Each dictionary passed as the sourceTypes argument must carry both keys, holding the
     * constant names that getSourceTypeAndSubTypePair resolves with valueOf.
     */
    static final String SOURCE_SUBTYPE_MAP_KEY = "sourceSubType";

    /** These are the map keys used to pass data back to the caller */
    static final String RECORD_TYPE_ID = "id";
    static final String RECORD_TYPE_UUID = "uuid";
    static final String RECORD_TYPE_NAME = "name";
    static final String RECORD_TYPE_DESCRIPTION = "description";
    static final String RECORD_TYPE_PLURAL_NAME = "pluralName";
    static final String RECORD_TYPE_URL_STUB = "urlStub";
    static final String RECORD_TYPE_IS_VIS_IN_DATA_FABRIC = "isVisibleInDataFabric";
    static final String RECORD_TYPE_HAS_RECORD_EVENTS = "hasRecordEvents";
    /**
     * The two steward counts are always written, defaulting to 0 when the record type has no
     * count.
     */
    static final String DATA_STEWARD_USERS_COUNT = "dataStewardUsersCount";
    static final String DATA_STEWARD_GROUP_COUNT = "dataStewardGroupsCount";
    /**
     * This key is present only when the batch dependency lookup returned a non-empty map, so
     * callers may see it absent.
     */
    static final String DEPENDENT_PROCESSES_COUNT = "dependentProcessesCount";
    static final String LAST_SYNCED_TIME = "lastSyncedTime";

    /**
     * These source keys are filled by analyzeRecordSource; the icon key holds a full URI built
     * from the suite base URI.
     */
    static final String RECORD_TYPE_SOURCE_UUID = "sourceUuid";
    static final String RECORD_TYPE_SOURCE_TYPE = "sourceType";
    static final String RECORD_TYPE_SOURCE_SUB_TYPE = "sourceSubType";
    static final String RECORD_TYPE_SOURCE_NAME = "sourceName";
    static final String RECORD_TYPE_SOURCE_ICON = "sourceIconImage";
    static final String RECORD_TYPE_SOURCE_ICON_CAPTION = "sourceIconCaption";

    /**
     * Built once and returned for any null or zero-total result, so such responses always report
     * start index 1, batch size 20 and total 0, whatever paging the caller sent.
     */
    static final Value<?> EMPTY_DATA_SUBSET = DataSubsetImpl.toCoreValue(
            new TypedValueDataSubset(
                    1,
                    20,
                    Collections.EMPTY_LIST,
                    0,
                    Collections.EMPTY_LIST,
                    Collections.EMPTY_LIST
            )
    );

    /**
     * Collaborators are transient, so they are skipped when the function object is serialized and
     * are only available on the instance built through this constructor.
     */
    private final transient GovernanceRecordTypeLookup<PagingInfo> governanceRecordTypeLookup;
    private final transient SpringSecurityContext springSecurityContext;
    private final transient GroupService groupService;
    private final transient DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator;
    private final transient SecurityEscalator securityEscalator;
    private final transient RecordTypeDefinitionService recordTypeDefinitionService;
    private final transient SecurityContextProvider securityContextProvider;
    private final transient KdbRdbmsIdBinder kdbRdbmsIdBinder;
    private final transient PagingInfoConverter pagingInfoConverter;
    private final transient MiningProcessService miningProcessService;
    private final transient DataFabricDependencyService dataFabricDependencyService;
    private final transient GetLastCompletedSyncTimeForGovernanceHelper getLastCompletedSyncTimeHelper;
    private final transient RecordSourceIconProviderProvider recordSourceIconProviderProvider;
    private final transient RecordSourceNameProvider recordSourceNameProvider;
    private final transient ProcessHqBrandingFacade processHqBrandingFacade;

    public GetRecordTypeListForGovernanceFunction(
            GovernanceRecordTypeLookup<PagingInfo> governanceRecordTypeLookup,
            SpringSecurityContext springSecurityContext,
            GroupService groupService,
            DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator,
            SecurityEscalator securityEscalator,
            RecordTypeDefinitionService recordTypeDefinitionService,
            SecurityContextProvider securityContextProvider,
            KdbRdbmsIdBinder kdbRdbmsIdBinder,
            PagingInfoConverter pagingInfoConverter,
            MiningProcessService miningProcessService,
            DataFabricDependencyService dataFabricDependencyService,
            GetLastCompletedSyncTimeForGovernanceHelper getLastCompletedSyncTimeHelper,
            RecordSourceIconProviderProvider recordSourceIconProviderProvider,
            RecordSourceNameProvider recordSourceNameProvider,
            ProcessHqBrandingFacade processHqBrandingFacade) {
        this.governanceRecordTypeLookup = governanceRecordTypeLookup;
        this.springSecurityContext = springSecurityContext;
        this.groupService = groupService;
        this.dataStewardPrivilegeEscalator = dataStewardPrivilegeEscalator;
        this.securityEscalator = securityEscalator;
        this.recordTypeDefinitionService = recordTypeDefinitionService;
        this.securityContextProvider = securityContextProvider;
        this.kdbRdbmsIdBinder = kdbRdbmsIdBinder;
        this.pagingInfoConverter = pagingInfoConverter;
        this.miningProcessService = miningProcessService;
        this.dataFabricDependencyService = dataFabricDependencyService;
        this.getLastCompletedSyncTimeHelper = getLastCompletedSyncTimeHelper;
        this.recordSourceIconProviderProvider = recordSourceIconProviderProvider;
        this.recordSourceNameProvider = recordSourceNameProvider;
        this.processHqBrandingFacade = processHqBrandingFacade;
        setKeywords(KEYWORDS);
    }

    /**
     * Turns a filter string into a tri-state: empty means no filter, "configured" means true, and
     * any other text means false, e.g. "notConfigured" gives Optional.of(false). The string must
     * be non-null because isEmpty is called on it directly.
     */
    private Optional<Boolean> convertFromConfiguredToBoolean(String configured) {
        if (configured.isEmpty()) {
            return Optional.empty();
        }

        if ("configured".equals(configured)) {
            return Optional.of(true);
        }
        return Optional.of(false);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {

        String searchTerm = Type.STRING.castStorage(value[0], context);
        String testUserSecurityUsername = Type.STRING.castStorage(value[1], context);
        // The converted paging info is used twice: for the query, and for the batch size and sort
        // reported back in the result subset.
        PagingInfo pagingInfo = pagingInfoConverter.convertValueToPagingInfo(value[2]);
        ImmutableDictionary[] sourceTypeMaps = Type.LIST_OF_MAP.castStorage(value[3], context);
        // A null list means no source type filter, which is passed on as an empty list.
        List<ImmutablePair<RecordSourceType, RecordSourceSubType>> sourceTypeAndSubTypes
                = (sourceTypeMaps != null)
                ? getSourceTypeAndSubTypePair(sourceTypeMaps)
                : ImmutableList.of();

        String[] sourceUuidValues = Type.LIST_OF_STRING.castStorage(value[4], context);
        // Source filter strings are parsed by the name provider, and a null list becomes an empty
        // filter.
        List<String> sourceUuids = (sourceUuidValues != null)
                ? recordSourceNameProvider.parseSourceNameFilters(sourceUuidValues)
                : Collections.emptyList();


        String dataCatalogConfigured = Type.STRING.castStorage(value[5], context);
        Optional<Boolean> isDataCatalogConfigured = convertFromConfiguredToBoolean(dataCatalogConfigured);

        String recordEventsConfigured = Type.STRING.castStorage(value[6], context);
        Optional<Boolean> areRecordEventsConfigured = convertFromConfiguredToBoolean(recordEventsConfigured);

        // The governor check runs before any identity switch, so it reflects the real caller and
        // not the test user.
        boolean isDataGovernor = dataStewardPrivilegeEscalator.doesCurrentUserHaveDataGovernorAccess();

        final GovernanceRecordTypeQueryResult queryResult;
        // Test-user mode needs both a non-blank username and a governor caller; a non-governor who
        // passes a username gets the normal query run as themselves.
        if (!StringUtils.isBlank(testUserSecurityUsername) && isDataGovernor) {
            // The access and governor checkers are created inside runAs, so they are constructed
            // while the test user's identity is in effect.
            queryResult = springSecurityContext.runAs(testUserSecurityUsername, () -> {
                    DataStewardPrivilegeEscalator.CurrentUserRecordAccessChecker
                            currentUserRecordAccessChecker = new CurrentUserRecordAccessCheckerForProcessHq(securityEscalator,
                            recordTypeDefinitionService, miningProcessService, securityContextProvider,
                            kdbRdbmsIdBinder, dataFabricDependencyService, null);

                    CurrentUserDataGovernorCheckerForProcessHq currentUserDataGovernorChecker = new CurrentUserDataGovernorCheckerForProcessHq(
                            securityContextProvider, groupService);

                    // In this path the lookup gets true for both boolean flags, whereas the direct
                    // path passes isDataGovernor and false.
                    return dataStewardPrivilegeEscalator.runWithPrivileges(
                            currentUserRecordAccessChecker,
                            currentUserDataGovernorChecker,
                            () -> governanceRecordTypeLookup.getRecordTypesForGovernancePage(searchTerm, pagingInfo, true,
                                    true, sourceTypeAndSubTypes, sourceUuids, isDataCatalogConfigured, areRecordEventsConfigured));
                }
            );

        } else {
            queryResult = governanceRecordTypeLookup.getRecordTypesForGovernancePage(searchTerm, pagingInfo,
                    isDataGovernor, false, sourceTypeAndSubTypes, sourceUuids, isDataCatalogConfigured,
                    areRecordEventsConfigured);
        }

        // A null result and a zero total are treated alike, and the later batch lookups are
        // skipped entirely.
        if (queryResult == null || queryResult.getTotalCount() == 0) {
            return EMPTY_DATA_SUBSET;
        } else {

            List<GovernanceRecordType> currentPageRecordTypes = queryResult.getCurrentPageRecordTypes();
            // UUIDs keep page order, so the row maps and the identifier list built below line up
            // one-to-one.
            List<String> recordTypeUuids = currentPageRecordTypes
                    .stream()
                    .map(GovernanceRecordType::getUuid)
                    .collect(Collectors.toList());

            // Counts are fetched once for the whole page rather than per record; copying into a
            // set drops any duplicate UUIDs.
            Map<String, Map<DependentType, Long>> uuidsToDependentObjectCounts =
                    dataFabricDependencyService.getDependentObjectsCounts(ImmutableSet.copyOf(recordTypeUuids));
            // UUIDs missing from this map later get a typed null timestamp in analyzeLastSync.
            Map<String, Value> uuidToLastSuccessfulSyncedTimeMap =
                    getLastCompletedSyncTimeHelper.getUuidToLastCompletedSyncedTimeMap(recordTypeUuids);
            // The theme is read once per call and passed down, so every icon URI in the page uses
            // the same light or dark variant.
            boolean isDarkThemeEnabled = processHqBrandingFacade.shouldUseDarkThemeForPhq();
            // The reported start index is the query's start index plus one, so a query start index
            // of 20 is reported as 21; the total is the query's full count, not the page size.
            TypedValueDataSubset typedValueDataSubset = new TypedValueDataSubset(
                    queryResult.getStartIndex() + 1,
                    pagingInfo.getBatchSize(),
                    pagingInfo.getSort(), queryResult.getTotalCount(),
                    translateRecordTypeDefinitionToMap(currentPageRecordTypes, uuidsToDependentObjectCounts,
                            uuidToLastSuccessfulSyncedTimeMap, context, isDarkThemeEnabled),
                    recordTypeUuids.stream()
                                   .map(uuid -> new TypedValue(AppianTypeLong.STRING, uuid))
                                   .collect(Collectors.toList()));

            return DataSubsetImpl.toCoreValue(typedValueDataSubset);
        }
    }

    /**
     * Builds one map per record type, in input order, by running the five analyze helpers on the
     * same map. Their keys do not overlap, so their order does not change the result; the
     * dependent-count key may be missing, as noted on that helper.
     */
    private List<TypedValue> translateRecordTypeDefinitionToMap(
            List<GovernanceRecordType> recordTypeList,
            Map<String, Map<DependentType, Long>> uuidsToDependentObjectCounts,
            Map<String, Value> uuidToLastSuccessfulSyncedTimeMap,
            AppianScriptContext context,
            boolean isDarkThemeEnabled) {
        List<TypedValue> translatedRecordTypes = new ArrayList<>();

        for (GovernanceRecordType recordType : recordTypeList) {
            Map<String, Value> recordTypeMap = new HashMap<>();

            analyzeRecordDefinition(recordType, recordTypeMap);
            analyzeRecordSource(context, recordType, recordTypeMap, isDarkThemeEnabled);
            analyzeDataStewards(recordType, recordTypeMap);
            analyzeDependents(uuidsToDependentObjectCounts, recordType, recordTypeMap);
            analyzeLastSync(uuidToLastSuccessfulSyncedTimeMap, recordType, recordTypeMap);

            // The core map is converted to its Java form and wrapped as a MAP-typed value, which
            // is the row shape TypedValueDataSubset carries.
            translatedRecordTypes.add(
                    new TypedValue(
                            AppianTypeLong.MAP,
                            API.coreToJava(AppianTypeLong.MAP, ImmutableDictionary.of(recordTypeMap))
                    )
            );
        }
        return translatedRecordTypes;
    }

    /**
     * Reads the sourceType and sourceSubType strings from each dictionary and resolves them with
     * valueOf into a type/subtype pair, preserving input order. Every dictionary must supply both
     * keys with valid constant names.
     */
    private List<ImmutablePair<RecordSourceType, RecordSourceSubType>> getSourceTypeAndSubTypePair(
            ImmutableDictionary[] sourceTypeMaps) {
        List<ImmutablePair<RecordSourceType, RecordSourceSubType>> sourceTypesAndSubTypes = new ArrayList<>();
        for (ImmutableDictionary sourceTypeAndSubType: sourceTypeMaps) {
            String sourceType = (String) sourceTypeAndSubType.get(SOURCE_TYPE_MAP_KEY).getValue();
            String sourceSubType = (String) sourceTypeAndSubType.get(SOURCE_SUBTYPE_MAP_KEY).getValue();

            sourceTypesAndSubTypes.add(ImmutablePair.of(RecordSourceType.valueOf(sourceType),
                    RecordSourceSubType.valueOf(sourceSubType)));
        }

        return sourceTypesAndSubTypes;
    }

    /**
     * Both count keys are written on every call, so each row carries steward counts even when the
     * record type has none.
     */
    private static void analyzeDataStewards(GovernanceRecordType recordType, Map<String, Value> recordTypeMap) {
        // if datastewards counts are not present, set to 0.
        recordTypeMap.put(DATA_STEWARD_USERS_COUNT, Type.INTEGER.valueOf(
                recordType.getDataStewardUsersCount() == null ? 0 : recordType.getDataStewardUsersCount().intValue()));
        recordTypeMap.put(DATA_STEWARD_GROUP_COUNT, Type.INTEGER.valueOf(
                recordType.getDataStewardGroupsCount() == null ? 0 : recordType.getDataStewardGroupsCount().intValue()));
    }

    /**
     * Copies the identifying and descriptive fields as strings and the id as an integer; the id
     * must be non-null because intValue is called on it. The two flags are mapped onto the
     * platform's boolean true/false constants.
     */
    private static void analyzeRecordDefinition(GovernanceRecordType recordType, Map<String, Value> recordTypeMap) {
        recordTypeMap.put(RECORD_TYPE_ID, Type.INTEGER.valueOf(recordType.getId().intValue()));
        recordTypeMap.put(RECORD_TYPE_UUID, Type.STRING.valueOf(recordType.getUuid()));
        recordTypeMap.put(RECORD_TYPE_NAME, Type.STRING.valueOf(recordType.getName()));
        recordTypeMap.put(RECORD_TYPE_DESCRIPTION, Type.STRING.valueOf(recordType.getDescription()));
        recordTypeMap.put(RECORD_TYPE_PLURAL_NAME, Type.STRING.valueOf(recordType.getPluralName()));
        recordTypeMap.put(RECORD_TYPE_URL_STUB, Type.STRING.valueOf(recordType.getUrlStub()));
        recordTypeMap.put(RECORD_TYPE_IS_VIS_IN_DATA_FABRIC,
                Type.BOOLEAN.valueOf(recordType.isVisibleInDataFabric()
                        ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE));
        recordTypeMap.put(RECORD_TYPE_HAS_RECORD_EVENTS,
                Type.BOOLEAN.valueOf(recordType.getHasRecordEventsCfg()
                        ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE));
    }

    /**
     * Derives every source field from the record's stored source type byte, subtype byte and
     * source UUID. The icon provider is chosen per record from its UUID, source type and source
     * UUID, and the source name is taken from the resolved icon.
     */
    private void analyzeRecordSource(AppianScriptContext context, GovernanceRecordType recordType, Map<String, Value> recordTypeMap, boolean isDarkThemeEnabled) {
        RecordSourceType sourceType = RecordSourceType.getByCode(recordType.getSourceTypeByte());
        String sourceUuid = recordType.getSourceUuid();
        RecordSourceIconProvider recordSourceIconProvider = recordSourceIconProviderProvider.getRecordSourceIconProvider(
                recordType.getUuid(), sourceType, sourceUuid
        );
        SourceIcon sourceIcon = recordSourceIconProvider.get(sourceUuid, true);

        recordTypeMap.put(RECORD_TYPE_SOURCE_UUID, Type.STRING.valueOf(sourceUuid));
        recordTypeMap.put(RECORD_TYPE_SOURCE_TYPE,
                Type.STRING.valueOf(RecordSourceType.getByCode(recordType.getSourceTypeByte()).getText()));
        recordTypeMap.put(RECORD_TYPE_SOURCE_SUB_TYPE,
                Type.STRING.valueOf(RecordSourceSubType.getByCode(recordType.getSourceSubTypeByte()).getText()));
        recordTypeMap.put(RECORD_TYPE_SOURCE_NAME,
                Type.STRING.valueOf(recordSourceNameProvider.getSourceNameForIcon(sourceIcon)));
        // The icon URI is appended directly to the suite base URI with no separator added, so one
        // of them must supply the slash.
        recordTypeMap.put(RECORD_TYPE_SOURCE_ICON,
                Type.STRING.valueOf(context.getExpressionEnvironment()
                        .getSettingsProvider()
                        .getSuiteBaseUri() + sourceIcon.getUri(isDarkThemeEnabled)));
        // The caption is localized with the evaluating context's locale, so the same record type
        // can show different captions per user.
        recordTypeMap.put(RECORD_TYPE_SOURCE_ICON_CAPTION,
                Type.STRING.valueOf(sourceIcon.getCaption(context.getLocale())));
    }

    private static void analyzeDependents(Map<String, Map<DependentType, Long>> uuidsToDependentObjectCounts, GovernanceRecordType recordType, Map<String, Value> recordTypeMap) {
        // When the batch lookup returns nothing at all, the key is left out instead of being set
        // to 0.
        if (!uuidsToDependentObjectCounts.isEmpty()) {
            Map<DependentType, Long> dependentObjectCounts = uuidsToDependentObjectCounts.getOrDefault(recordType.getUuid(), Collections.emptyMap());

            // A record type without counts, or whose counts lack a MINING_PROCESS entry, reports 0
            // dependent processes.
            Long dependentProcessesCount = dependentObjectCounts.get(DependentType.MINING_PROCESS);
            recordTypeMap.put(DEPENDENT_PROCESSES_COUNT, Type.INTEGER.valueOf(dependentProcessesCount == null ? 0 : dependentProcessesCount.intValue()));
        }
    }

    private static void analyzeLastSync(Map<String, Value> uuidToLastSuccessfulSyncedTimeMap, GovernanceRecordType recordType, Map<String, Value> recordTypeMap) {
        // Always writes the key; a UUID without a sync entry gets a typed null timestamp rather
        // than being omitted.
        recordTypeMap.put(LAST_SYNCED_TIME, uuidToLastSuccessfulSyncedTimeMap.getOrDefault(recordType.getUuid(), Type.TIMESTAMP.nullValue()));
    }

    /**
     * Reports RDBMS as this function's resource category.
     */
    @Override
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.RDBMS;
    }
}
