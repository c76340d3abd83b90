/*
 * Evaluates a feature-gated expression function that returns Mining KPIs for dashboards as one map
 * value. eval checks the toggle, reads the optional searchTerm and per-process limit parameters,
 * and asks the KPI service for rows that pair each KPI with its scope and process.
 * getFilteredResultsGroupedByScope drops automation KPIs whose process lacks an
 * automation-semantic field, caps each process at its limit and counts every valid match.
 * processResultsAndConvertToValue then converts scopes and KPIs to DTO values, filling the grouped
 * tree, the KPI-to-scope lookup, drag IDs, totals and process IDs in one pass through shared
 * accumulators. Failures at each stage are logged and skipped rather than thrown.
 */
package com.torneno.processHq.function.customKpi;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.processHq.dtoConverters.ProcessMiningScopeDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.persistence.entities.KpiWithParentScopeAndProcess;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.automation.MiningKpiTypeAutomation;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningScopeDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This custom function retrieves Mining KPI data for dashboards including 
 * process hierarchy information and KPI metadata.
 */
public class CalculateMiningKpiDataForDashboardsFunction extends Function {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(CalculateMiningKpiDataForDashboardsFunction.class);

    /**
     * Feature toggle checked on every eval call; while it is off the function returns a null map
     * without querying anything.
     */
    static final String KPI_IN_DASHBOARD_FT = "ae.process-dashboards.kpis-in-dashboard";

    static final String FN_NAME = "phq_calculateMiningKpiDataForDashboards";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    /**
     * Keys of each inner entry of the kpiToScopeMap output, holding the KPI DTO value and its
     * scope DTO value.
     */
    public static final String KPI_KEY = "kpi";
    public static final String SCOPE_KEY = "scope";

    /**
     * Prepended to a KPI id to form its drag ID, so KPI id 42 yields miningKpi_42.
     */
    public static final String DRAG_ID_PREFIX = "miningKpi_";

    /**
     * Keys of the top-level map built by processResultsAndConvertToValue; all five are put into
     * every non-null result.
     */
    public static final String KPIS_GROUPED_BY_SCOPE_AND_PROCESS_KEY = "kpisGroupedByScopeAndProcess";
    public static final String KPI_TO_SCOPE_MAP_KEY = "kpiToScopeMap";
    public static final String KPI_DRAG_IDS_KEY = "kpiDragIds";
    public static final String PROCESS_NAME_TO_TOTAL_NUM_KPIS_MATCHING_SEARCH = "processNameToTotalNumKpisMatchingSearch";
    public static final String PROCESS_NAME_TO_ID = "processNameToId";

    private static final String PARAM_SEARCH_TERM = "searchTerm";
    private static final String PARAM_PROCESS_NAME_TO_MAX_NUM_KPIS_TO_SHOW = "processNameToMaxNumKpisToShow";

    /**
     * Limit used for a process whose name has no entry in the processNameToMaxNumKpisToShow
     * parameter.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Collaborators are transient, so they are left out when the function object is serialized.
     */
    private final transient MiningProcessService miningProcessService;
    private final transient MiningKpiService miningKpiService;
    private final transient CustomKpiDtoConverter customKpiDtoConverter;
    private final transient ProcessMiningScopeDtoConverter processMiningScopeDtoConverter;
    private final transient KeywordedFunctionHelper keywordHelper;
    private final transient FeatureToggleClient featureToggleClient;

    public CalculateMiningKpiDataForDashboardsFunction(MiningProcessService miningProcessService,
                                                       MiningKpiService miningKpiService,
                                                       CustomKpiDtoConverter customKpiDtoConverter,
                                                       ProcessMiningScopeDtoConverter processMiningScopeDtoConverter,
                                                       FeatureToggleClient featureToggleClient) {
        this.miningProcessService = miningProcessService;
        this.miningKpiService = miningKpiService;
        this.customKpiDtoConverter = customKpiDtoConverter;
        this.processMiningScopeDtoConverter = processMiningScopeDtoConverter;
        this.featureToggleClient = featureToggleClient;
        // Both keyword parameters are optional, so the caller may omit either; toKeywordedMap
        // later resolves the raw argument array against these two names.
        keywordHelper = KeywordedFunctionHelper.builder()
                .optional(PARAM_PROCESS_NAME_TO_MAX_NUM_KPIS_TO_SHOW)
                .optional(PARAM_SEARCH_TERM)
                .build(this);
    }

    /**
     * The toggle is checked first so that no KPI or provider lookups happen while it is off; a
     * null MAP value, not an exception, signals the disabled state.
     */
    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context)
            throws ScriptException {
        // Return null and log warning if KPIs in dashboard feature is not enabled
        if (!featureToggleClient.isFeatureEnabled(KPI_IN_DASHBOARD_FT)) {
            LOG.warn("CalculateMiningKpiDataForDashboardsFunction should not be called when '{}' is disabled.", KPI_IN_DASHBOARD_FT);
            return Type.MAP.nullValue();
        }

        return getKpisWithParentScopeAndProcess(value);
    }

    private Value getKpisWithParentScopeAndProcess(Value[] value) throws KeywordedFunctionHelper.KeywordedParameterException {
        // Parsed outside the try block, so a KeywordedParameterException from bad arguments
        // propagates to the caller instead of becoming a null map.
        KeywordedFunctionHelper.KeywordedParamMap parameterMap = keywordHelper.toKeywordedMap(value);

        try {
            String searchTerm = parameterMap.getString(PARAM_SEARCH_TERM);
            ImmutableDictionary processNameToMaxNumKpisToShow = (ImmutableDictionary)
                    parameterMap.getValue(PARAM_PROCESS_NAME_TO_MAX_NUM_KPIS_TO_SHOW).getValue();

            // A null limit dictionary is replaced by an empty one, so every process then falls
            // back to DEFAULT_PAGE_SIZE.
            if (processNameToMaxNumKpisToShow == null) {
                processNameToMaxNumKpisToShow = ImmutableDictionary.empty();
            }

            // Fetch KPIs with their parent scopes and processes matching the search term
            List<KpiWithParentScopeAndProcess> kpisWithParentScopeAndProcess = miningKpiService.getKpisWithParentScopeAndProcess(searchTerm);

            // Process results and convert to Value format
            return processResultsAndConvertToValue(kpisWithParentScopeAndProcess, processNameToMaxNumKpisToShow);
        } catch (Exception error) {
            // Any failure in lookup, filtering or conversion ends here and yields a null map, so
            // the expression caller never sees an exception from this stage.
            LOG.error("Failed to calculate Mining KPI data for Dashboards: {}", error.getMessage(), error);
            return Type.MAP.nullValue();
        }
    }

    private Value<ImmutableDictionary> processResultsAndConvertToValue(List<KpiWithParentScopeAndProcess> kpisWithParentScopeAndProcess,
                                                                       ImmutableDictionary processNameToMaxNumKpisToShow) {
        // Filtering and capping happen first; the counts returned alongside reflect all valid
        // matches, not only those kept, so a caller can compare them with the number shown.
        ProcessedKpiQueryResults processedKpiQueryResults = getFilteredResultsGroupedByScope(kpisWithParentScopeAndProcess,
                processNameToMaxNumKpisToShow);
        Map<MiningProcess, Map<MiningScope, List<MiningKpi>>> groupedResults = processedKpiQueryResults.groupedKpiResults();
        Map<String, Integer> processNameToTotalNumKpisMatchingSearch = processedKpiQueryResults.processNameToTotalNumKpisMatchingSearch();

        FluentImmutableDictionary groupedResultsAsValue = new FluentImmutableDictionary();

        // kpiToScopeMap is a mapping of KPI IDs to their KPI and scope values
        FluentImmutableDictionary kpiToScopeMap = new FluentImmutableDictionary();

        // kpiDragIds is an array of all valid KPI drag IDs
        List<String> kpiDragIds = new ArrayList<>();

        FluentImmutableDictionary processNameToId = new FluentImmutableDictionary();

        // Processes are visited in LinkedHashMap insertion order, the order in which each first
        // appeared among the service rows; the three accumulators are filled as side effects of
        // processKpisPerScope.
        groupedResults.forEach((miningProcess, miningScopes) -> {
            FluentImmutableDictionary scopeDictionary  = new FluentImmutableDictionary();
            miningScopes.forEach((miningScope, miningKpis) -> processKpisPerScope(kpiToScopeMap, kpiDragIds, scopeDictionary,
                    miningScope, miningKpis));
            // A process whose scopes all failed conversion is still listed, with an empty scope
            // dictionary, and still gets an id entry.
            groupedResultsAsValue.put(miningProcess.getName(), scopeDictionary.toValue());
            processNameToId.put(miningProcess.getName(), Type.INTEGER.valueOf(miningProcess.getId().intValue()));
        });
        FluentImmutableDictionary wrappingDictionary  = new FluentImmutableDictionary();
        wrappingDictionary.put(KPIS_GROUPED_BY_SCOPE_AND_PROCESS_KEY, groupedResultsAsValue.toValue());
        wrappingDictionary.put(KPI_TO_SCOPE_MAP_KEY, kpiToScopeMap.toValue());
        // Drag IDs follow the same order as the KPIs in the grouped tree.
        wrappingDictionary.put(KPI_DRAG_IDS_KEY, Type.LIST_OF_STRING.valueOf(kpiDragIds.toArray(new String[0])));
        // The totals map can name processes absent from the grouped tree: with a limit of 0 for
        // process A and 3 valid KPIs, A is counted as 3 but none are grouped.
        wrappingDictionary.put(PROCESS_NAME_TO_TOTAL_NUM_KPIS_MATCHING_SEARCH,
                Type.MAP.valueOf(ImmutableDictionary.of(convertMapToSailFriendlyFormat(processNameToTotalNumKpisMatchingSearch))));
        wrappingDictionary.put(PROCESS_NAME_TO_ID, processNameToId.toValue());
        return wrappingDictionary.toValue();
    }

    private void processKpisPerScope(FluentImmutableDictionary kpiToScopeMap, List<String> kpiDragIds,
                                     FluentImmutableDictionary scopeDictionary, MiningScope miningScope,
                                     List<MiningKpi> miningKpis) {
        // A scope that cannot be converted is dropped with all its KPIs, so none of them reach
        // kpiToScopeMap or kpiDragIds either.
        ProcessMiningScopeDto scopeDto = createProcessMiningScopeDto(miningScope);
        if (scopeDto == null) {
            return;
        }

        // Process the mining KPIs to convert them to DTOs and build
        // the intermediate data structures.
        Object[] kpisAsValues = miningKpis
                .stream()
                .map((miningKpi) -> convertToCustomKpiDto(kpiToScopeMap, kpiDragIds, miningKpi, scopeDto))
                .filter(java.util.Objects::nonNull)
                .toArray();

        // The list may be empty when every KPI of this scope failed conversion.
        scopeDictionary.put(miningScope.getName(), Type.LIST.valueOf(kpisAsValues));
    }

    private Value<ProcessMiningCustomKpiDto> convertToCustomKpiDto(FluentImmutableDictionary kpiToScopeMap, List<String> kpiDragIds, MiningKpi miningKpi, ProcessMiningScopeDto scopeDto) {
        try {
            Value<ProcessMiningCustomKpiDto> kpiDtoValue = customKpiDtoConverter.convertFromEntity(miningKpi).toValue();
            // The lookup entry is written before the drag ID, and both only after conversion
            // succeeds, so a drag ID is only added for a KPI that already has a kpiToScopeMap
            // entry.
            buildKpiToScopeMap(miningKpi, kpiDtoValue, scopeDto, kpiToScopeMap);

            kpiDragIds.add(DRAG_ID_PREFIX + miningKpi.getId());
            return kpiDtoValue;
        } catch (Exception error) {
            LOG.error("Failed to convert the Mining Kpi with the id - {}: {}", miningKpi.getId(), error.getMessage(), error);

            // Skip it. Still want to be resilient.
            return null;
        }
    }

    private ProcessedKpiQueryResults getFilteredResultsGroupedByScope(List<KpiWithParentScopeAndProcess> kpisWithParentScopeAndProcess,
                                                                      ImmutableDictionary processNameToMaxNumKpisToShow) {
        // Counts are keyed by process name, the grouping by process object and the automation
        // cache by process UUID; all three live only for this call.
        Map<String, Integer> processNameToCountOfKpis = new HashMap<>();
        Map<MiningProcess, Map<MiningScope, List<MiningKpi>>> kpisGroupedByScopeAndProcess  = new LinkedHashMap<>();
        Map<String, Boolean> processUuidToAutomationSemanticMappingCache = new HashMap<>();

        // Rows are taken in the order the service returns them, so the earliest KPIs of each
        // process are the ones kept under its limit.
        for (var kpiWithParentScopeAndProcess : kpisWithParentScopeAndProcess) {
            MiningProcess miningProcess = kpiWithParentScopeAndProcess.miningProcess();
            String miningProcessName = miningProcess.getName();
            MiningScope miningScope = kpiWithParentScopeAndProcess.miningScope();
            MiningKpi miningKpi = kpiWithParentScopeAndProcess.miningKpi();

            // Looked up for every row, including non-automation KPIs; the cache keeps this to one
            // provider query per process UUID unless that query fails.
            boolean isAutomationSemanticMapped = isAutomationSemanticMapped(miningProcess.getUuid(), processUuidToAutomationSemanticMappingCache);

            // Error state will exist when KPI uses automation DataSemantic but Process Mining Project lacks mapping with Automation DataSemantic,
            // in which case, filter out KPI
            boolean isKpiTypeAutomation = miningKpi.getKpiType() instanceof MiningKpiTypeAutomation;
            boolean isValidKpi = !isKpiTypeAutomation || isAutomationSemanticMapped;

            if (isValidKpi) {
                // With a limit of 2 and five valid KPIs for process A, the first two are grouped
                // while A's count still reaches 5.
                int maxNumKpisToReturnForThisProcess = processNameToMaxNumKpisToShow.get(miningProcessName) != null
                        ? processNameToMaxNumKpisToShow.get(miningProcessName).intValue() : DEFAULT_PAGE_SIZE;
                if (processNameToCountOfKpis.getOrDefault(miningProcessName, 0) < maxNumKpisToReturnForThisProcess) {
                    kpisGroupedByScopeAndProcess.computeIfAbsent(miningProcess, p -> new LinkedHashMap<>())
                            .computeIfAbsent(miningScope, s -> new ArrayList<>()).add(miningKpi);
                }

                // Increase the count of KPIs for this process
                processNameToCountOfKpis.merge(miningProcessName, 1, Integer::sum);
            }
        }
        // The counts include capped-out KPIs but exclude automation KPIs that failed the mapping
        // check.
        return new ProcessedKpiQueryResults(kpisGroupedByScopeAndProcess, processNameToCountOfKpis);
    }

    /**
     * Returns whether any EVENT provider of the process has a field whose mining semantic is
     * AUTOMATION_TYPE, caching the answer per UUID.
     */
    private boolean isAutomationSemanticMapped(String miningProcessUuid, Map<String, Boolean> processUuidToAutomationSemanticMappingCache) {
        // containsKey rather than a null check lets a cached false be reused as well.
        if (processUuidToAutomationSemanticMappingCache.containsKey(miningProcessUuid)) {
            return processUuidToAutomationSemanticMappingCache.get(miningProcessUuid);
        }

        Set<MiningProcessProvider> processProviders;
        try {
            processProviders = miningProcessService.getProcessProvidersByUuid(miningProcessUuid);
        } catch (Exception e) {
            LOG.warn("Failed to obtain MiningProcessProvider by UUID of Mining Process - `{}`: {} ", miningProcessUuid, e.getMessage(), e);
            // A failed lookup counts as unmapped and is not cached, so the next row for the same
            // process queries again.
            return false;
        }

        // An empty provider set, or one with no EVENT providers, gives false.
        boolean isAutomationSemanticMapped = processProviders.stream()
                .filter(provider -> MiningProcessProvider.MiningProcessProviderType.EVENT == provider.getProviderType())
                .flatMap(provider -> provider.getMiningProcessFields().stream())
                .anyMatch(field -> MiningDataSemanticType.AUTOMATION_TYPE == field.getSemanticInMining());

        processUuidToAutomationSemanticMappingCache.put(miningProcessUuid, isAutomationSemanticMapped);

        return isAutomationSemanticMapped;
    }

    /**
     * Returns null on conversion failure so processKpisPerScope can skip the whole scope.
     */
    private ProcessMiningScopeDto createProcessMiningScopeDto(MiningScope miningScope) {
        try {
            return processMiningScopeDtoConverter.convertToDtoFromScope(miningScope);
        } catch (Exception error) {
            LOG.error("Failed to convert the Mining Scope with the id - {}: {}", miningScope.getId(), error.getMessage(), error);

            // Skip it. Still want to be resilient.
            return null;
        }
    }

    /**
     * Stores the KPI DTO and its scope DTO under the KPI id as a string, so id 42 maps key 42 to a
     * dictionary with kpi and scope entries.
     */
    private static void buildKpiToScopeMap(MiningKpi k, Value<ProcessMiningCustomKpiDto> value, ProcessMiningScopeDto scopeDto, FluentImmutableDictionary kpiToScopeMap) {
        FluentImmutableDictionary internalKpiDictionary = new FluentImmutableDictionary();
        internalKpiDictionary.put(KPI_KEY, value);
        internalKpiDictionary.put(SCOPE_KEY, scopeDto.toValue());
        kpiToScopeMap.put(Long.toString(k.getId()), internalKpiDictionary.toValue());
    }

    /**
     * Converts a {@code Map<String, Integer>} into {@code Map<String, Value>}, where each value is wrapped in a
     * corresponding
     * {@link Type#INTEGER} type,
     * making the result compatible with and consumable by SAIL.
     */
    private Map<String, Value> convertMapToSailFriendlyFormat(Map<String, Integer> input) {
        // A HashMap is used, so the order of the totals map is not tied to the grouped tree's
        // order.
        Map<String, Value> output = new HashMap<>();
        for (Map.Entry<String, Integer> entry : input.entrySet()) {
            output.put(entry.getKey(), Type.INTEGER.valueOf(entry.getValue()));
        }
        return output;
    }

    /**
     * Carries the capped grouping and the per-process totals from filtering to conversion.
     */
    private record ProcessedKpiQueryResults(Map<MiningProcess, Map<MiningScope, List<MiningKpi>>> groupedKpiResults,
                                            Map<String, Integer> processNameToTotalNumKpisMatchingSearch) {}
}
