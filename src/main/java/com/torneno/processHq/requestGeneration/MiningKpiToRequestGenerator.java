/*
 * Turns mining KPIs into process-mining aggregation requests by evaluating expression rules with
 * the KPI DTOs and per-KPI filter groups bound as fv variables. getRequestFromKpis builds a DTO
 * and a time-limited scope filter group for each KPI with a scope, then evaluates one rule for all
 * KPIs at once. The results are paired by position with per-KPI scope statistics requests, which
 * come from a second rule evaluated separately for each KPI that needs them. Rule failures are
 * logged and yield empty results rather than exceptions. Two record types are looked up lazily and
 * kept in static fields.
 */
package com.torneno.processHq.requestGeneration;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningAggregationV3RequestDtoConstants;
import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiDtoConstants;
import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupAnalysisTimePeriod;
import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupComparisonFunction;
import com.torneno.processHq.dtoConverters.ProcessMiningFilterGroupConverter;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.messaging.process.alert.AlertingHelpers;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.customKpi.KpiDisplayType;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processmining.dtoconverters.v3.aggregation.AggregationRequestV3DtoConverter;
import com.torneno.processminingclient.generated.model.AggregationRequestV3;
import com.torneno.services.ServiceContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.value.AbstractCdt;
import com.torneno.type.cdt.value.ProcessMiningCaseDurationSlaKpiDto;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;
import com.torneno.type.cdt.value.ProcessMiningSlaKpiDto;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiningKpiToRequestGenerator {

    private static final Logger LOG = LoggerFactory.getLogger(MiningKpiToRequestGenerator.class);
    /**
     * Static and filled on first use, with no synchronization, so concurrent first calls may each
     * perform the lookup.
     */
    private static Type<Record> cachedRequestType;

    private static Type<Record> cachedCustomKpiDtoType;

    private final CustomKpiDtoConverter kpiDtoConverter;
    private final AggregationRequestV3DtoConverter requestDtoConverter;

    private final ServiceContextProvider serviceContextProvider;

    public MiningKpiToRequestGenerator(CustomKpiDtoConverter kpiDtoConverter,
                                       AggregationRequestV3DtoConverter requestDtoConverter,
                                       ServiceContextProvider serviceContextProvider) {
        this.kpiDtoConverter = kpiDtoConverter;
        this.requestDtoConverter = requestDtoConverter;
        this.serviceContextProvider = serviceContextProvider;
    }

    /**
     * Every KPI gets one shared period with null start and end, which addTimeFilterToFilterGroup
     * turns into ALL_TIME; two KPIs with the same id make toMap throw IllegalStateException.
     */
    public Map<Long, KpiAggregationRequests> getRequestFromKpis(List<MiningKpi> miningKpis) {
        var timePeriod = new AlertingHelpers.AlertingTimePeriod(null, null);
        Map<Long, AlertingHelpers.AlertingTimePeriod> kpiTimePeriods = miningKpis.stream()
                .collect(Collectors.toMap(MiningKpi::getId, miningKpi -> timePeriod));

        return getRequestFromKpis(miningKpis, kpiTimePeriods);
    }

    /**
     * kpiTimePeriods must hold an entry for every KPI that has a scope; a missing id gives a null
     * period and a NullPointerException in getProcessMiningFilterGroup.
     */
    public Map<Long, KpiAggregationRequests> getRequestFromKpis(
            List<MiningKpi> miningKpis,
            Map<Long, AlertingHelpers.AlertingTimePeriod> kpiTimePeriods
    ) {
        // Filled as a side effect of the next call and then read by getAggregationRequests.
        Map<String, ProcessMiningFilterGroup> filterGroupMap = new HashMap<>();
        List<ProcessMiningCustomKpiDto> miningKpiDtos = getDtosAndFilterGroups(miningKpis, kpiTimePeriods, filterGroupMap);

        return getAggregationRequests(miningKpiDtos, filterGroupMap);
    }

    private List<ProcessMiningCustomKpiDto> getDtosAndFilterGroups(
            List<MiningKpi> miningKpis,
            Map<Long, AlertingHelpers.AlertingTimePeriod> kpiTimePeriods,
            Map<String, ProcessMiningFilterGroup> filterGroupMap
    ) {
        // KPIs without a scope are skipped entirely: they get neither a DTO nor a filter group and
        // are absent from the returned map. The map key is the id as a decimal string, so KPI 7 is
        // stored under "7", and the DTO list keeps the input order.
        return miningKpis.stream()
                .filter(miningKpi -> miningKpi.getMiningScope() != null)
                .map(miningKpi -> {
                    filterGroupMap.put(Long.toString(miningKpi.getId()),
                            getProcessMiningFilterGroup(miningKpi, kpiTimePeriods));

                    return kpiDtoConverter.convertFromEntity(miningKpi);
                })
                .toList();
    }

    @NotNull
    private static ProcessMiningFilterGroup getProcessMiningFilterGroup(
            MiningKpi miningKpi, Map<Long, AlertingHelpers.AlertingTimePeriod> kpiTimePeriods
    ) {
        ProcessMiningFilterGroup filterGroupForKpi = getFilterGroupFromScope(miningKpi.getMiningScope());

        var timePeriod = kpiTimePeriods.get(miningKpi.getId());
        addTimeFilterToFilterGroup(timePeriod.startTime(), timePeriod.endTime(), filterGroupForKpi);
        return filterGroupForKpi;
    }

    @NotNull
    private static ProcessMiningFilterGroup getFilterGroupFromScope(MiningScope miningScope) {
        ProcessMiningFilterGroup filterGroup =
                ProcessMiningFilterGroupConverter.convertFilterGroupToDto(miningScope.getMiningFilterGroup());
        // The comparison function is always set to AVERAGE, whatever the scope's own group holds.
        filterGroup.setCompareToFunction(ProcessMiningFilterGroupComparisonFunction.AVERAGE);
        return filterGroup;
    }

    private static void addTimeFilterToFilterGroup(Timestamp customStartTime, Timestamp customEndTime, ProcessMiningFilterGroup filterGroup) {
        // Both bounds are needed for a CUSTOM period; if either is null, the whole period becomes
        // ALL_TIME and a single given bound is dropped.
        if (customStartTime != null && customEndTime != null) {
            filterGroup.setCustomStartTimePeriod(customStartTime);
            filterGroup.setCustomEndTimePeriod(customEndTime);
            filterGroup.setAnalysisTimePeriod(ProcessMiningFilterGroupAnalysisTimePeriod.CUSTOM);
        } else {
            filterGroup.setAnalysisTimePeriod(ProcessMiningFilterGroupAnalysisTimePeriod.ALL_TIME);
        }
    }

    private Map<Long, KpiAggregationRequests> getAggregationRequests(List<ProcessMiningCustomKpiDto> miningKpiDtos, Map<String, ProcessMiningFilterGroup> filterGroupMap) {
        ServiceContext serviceContext = serviceContextProvider.get();

        Map<Long, KpiAggregationRequests> kpiToAggregationRequestMap = new HashMap<>();
        // With no DTOs, no rule is evaluated and the empty map is returned.
        if (miningKpiDtos.isEmpty()) {
            return kpiToAggregationRequestMap;
        }

        // The DTOs go into a list value of the custom KPI type, and the filter groups into a
        // dictionary with the same string keys.
        Value<ProcessMiningCustomKpiDto[]> miningKpiListDto = getCachedCustomKpiDtoType().listOf().valueOf(
                miningKpiDtos.stream().map(AbstractCdt::toValue_Value).toArray());
        Value<ImmutableDictionary> filterGroupsByKpi = Type.MAP.valueOf(ImmutableDictionary.of(filterGroupMap, AbstractCdt::toValue));

        AppianBindings newBindings = new AppianBindings();
        // These binding names must match the fv! names used in the expression evaluated below.
        newBindings.set(new Id(Domain.FV, "kpis"), miningKpiListDto);
        newBindings.set(new Id(Domain.FV, "filterGroupsByKpi"), filterGroupsByKpi);
        newBindings.set(new Id(Domain.FV, "useKpiFilterMap"), Value.TRUE);
        newBindings.set(new Id(Domain.FV, "useKpiAggregation"), Value.TRUE);

        AppianScriptContext scriptContext = AppianScriptContextBuilder.init()
                .serviceContext(serviceContext)
                .bindings(newBindings)
                .build();

        // Built before the try; each KPI's statistics rule handles its own ScriptException, so
        // this list always has one entry per DTO.
        List<List<AggregationRequestV3>> scopeStatisticsRequests = getScopeStatisticsAggregationRequestsForKpis(miningKpiDtos, filterGroupMap);
        try {
            // Evaluates the KPI rule once for all KPIs, reads the request field of its result, and
            // casts it to a nullable list of request DTOs.
            Value<Object> requestDtos =
                    ParseFactory.create("fn!cast('type!{http://www.appian.com/ae/types/2009}ProcessMiningAggregationV3RequestDto?list',a!phq_kpiTab_buildAggregationRequestsForCustomKpis(kpis: fv!kpis, filterGroupsByKpi: fv!filterGroupsByKpi, useKpiFilterMap: fv!useKpiFilterMap, useKpiAggregation: fv!useKpiAggregation).request)")
                            .eval(EvalPath.init().insideSystemRule(true), scriptContext);

            List<AggregationRequestV3> requests = convertRequestDtoToRequest(requestDtos);

            // The rule must return one request per KPI in the same order as miningKpiDtos, because
            // entry i of requests is matched to the i-th DTO; with fewer entries, requests.get
            // throws IndexOutOfBoundsException, which this catch does not handle.
            IntStream.range(0, miningKpiDtos.size())
                    .forEach(index ->
                            kpiToAggregationRequestMap.put(miningKpiDtos.get(index).getId(),
                                    new KpiAggregationRequests(requests.get(index), scopeStatisticsRequests.get(index)))
                    );
        } catch (ScriptException e) {
            // Puts happen only after a successful evaluation, so a ScriptException leaves the
            // returned map empty.
            LOG.error("Something went wrong while generating mining requests", e);
        }

        return kpiToAggregationRequestMap;
    }

    private List<List<AggregationRequestV3>> getScopeStatisticsAggregationRequestsForKpis(
            List<ProcessMiningCustomKpiDto> miningKpiDtos, Map<String, ProcessMiningFilterGroup> filterGroupMap
    ) {
       // Keeps the DTO order; Stream.toList allows the null entries that KPIs without statistics
       // produce.
       return miningKpiDtos.stream()
                .map(miningKpiDto -> getScopeStatisticsAggregationRequestsForKpi(miningKpiDto, filterGroupMap))
                .toList();
    }

    private List<AggregationRequestV3> getScopeStatisticsAggregationRequestsForKpi(
            ProcessMiningCustomKpiDto miningKpiDto, Map<String, ProcessMiningFilterGroup> filterGroupMap
    ) {
        // Returns null for KPIs that need no statistics, and KpiAggregationRequests then holds
        // null for them.
        if (kpiTypeNeedsScopeStatistics(miningKpiDto)) {
            return getScopeStatisticsAggregationRequests(
                    filterGroupMap.get(miningKpiDto.getId().toString()), miningKpiDto.getLogId()
            );
        }
        return null;
    }

    private boolean kpiTypeNeedsScopeStatistics(ProcessMiningCustomKpiDto kpiDto) {
        // The DTO is converted back to an entity just to read its display type.
        MiningKpi entity = kpiDtoConverter.convertFromDto(kpiDto);
        // True only for percentage KPIs that are not SLA KPIs, or are SLA KPIs with no config or a
        // case duration config; for example, a percentage SLA KPI with any other config returns
        // false.
        return entity.getDisplayType() == KpiDisplayType.PERCENTAGE
                && (
                        !(kpiDto.getKpiType() instanceof ProcessMiningSlaKpiDto slaKpiDto)
                                || Objects.isNull(slaKpiDto.getSlaConfig())
                                || slaKpiDto.getSlaConfig() instanceof ProcessMiningCaseDurationSlaKpiDto
                );
    }

    /**
     * Evaluates the scope statistics rule for one filter group and log id, returning the converted
     * requests, or an empty immutable list after logging a ScriptException; scopeFilterGroup must
     * not be null, since toValue is called on it.
     */
    public List<AggregationRequestV3> getScopeStatisticsAggregationRequests(
            ProcessMiningFilterGroup scopeFilterGroup, String logId
    ) {
        ServiceContext serviceContext = serviceContextProvider.get();

        Value filterGroupValue = scopeFilterGroup.toValue();
        Value logIdValue = Type.STRING.valueOf(logId);

        AppianBindings newBindings = new AppianBindings();
        newBindings.set(new Id(Domain.FV, "filterGroup"), filterGroupValue);
        newBindings.set(new Id(Domain.FV, "logId"), logIdValue);
        // The grouping variable is bound to the same log id value.
        newBindings.set(new Id(Domain.FV, "grouping"), logIdValue);

        AppianScriptContext scriptContext = AppianScriptContextBuilder.init()
                .serviceContext(serviceContext)
                .bindings(newBindings)
                .build();

        try {
            Value<Object> requestDtos =
                    ParseFactory.create("fn!cast('type!{http://www.appian.com/ae/types/2009}ProcessMiningAggregationV3RequestDto?list',a!phq_kpiTab_buildAggregationRequestsForSelectedScopeStatistics(filterGroup: fv!filterGroup, logId: fv!logId, grouping: fv!grouping))")
                    .eval(EvalPath.init().insideSystemRule(true), scriptContext);

            return convertRequestDtoToRequest(requestDtos);
        } catch (ScriptException e) {
            LOG.error("Something went wrong while generating mining requests", e);
        }
        return List.of();
    }

    @SuppressWarnings("unchecked")
    private List<AggregationRequestV3> convertRequestDtoToRequest(Value requestDtos) {

        // Each record is re-typed as an aggregation request; null or empty records map to null
        requestDtos.enlist();
        // The output has the same length and order as the records, which the index pairing in
        // getAggregationRequests relies on, and Collectors.toList keeps the null entries.
        return Arrays.stream((Record[]) requestDtos.getValue())
                .map(record -> getCachedRequestType().valueOf(record))
                .map(request -> (request != null && request.getValue() != null && !request.getValue().isNull())
                        ? requestDtoConverter.fromValue(request) : null)
                .collect(Collectors.toList());
    }

    /**
     * The type is looked up by its qualified name on the first call and reused after that.
     */
    private static Type<Record> getCachedRequestType() {
        if (cachedRequestType == null) {
            cachedRequestType =
                    Type.getType(ProcessMiningAggregationV3RequestDtoConstants.QNAME);
        }
        return cachedRequestType;
    }

    private static Type<Record> getCachedCustomKpiDtoType() {
        if (cachedCustomKpiDtoType == null) {
            cachedCustomKpiDtoType = Type.getType(ProcessMiningCustomKpiDtoConstants.QNAME);
        }

        return cachedCustomKpiDtoType;
    }

    /**
     * Pairs a KPI's main request with its scope statistics requests; the statistics list is null
     * for KPIs that don't need them, and empty when their rule failed.
     */
    public record KpiAggregationRequests(AggregationRequestV3 kpiRequest,
                                         List<AggregationRequestV3> scopeStatisticsRequests) {
    }

}
