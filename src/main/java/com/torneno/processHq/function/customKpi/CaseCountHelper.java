/*
 * Computes, for each custom KPI, how many cases of a process-mining log match the view's filters
 * plus the KPI's own filters and key, and returns a dictionary from KPI id to a double count. KPIs
 * are first reduced to distinct (key, filter group) pairs. Each pair becomes one frequency
 * aggregation request, built by layering the view filter set, the KPI filter group and the key's
 * activity, attribute or sequence filter. All requests go to the mining client in one batch, with
 * a one-by-one retry if the batch fails. Results are matched back to KPIs by rebuilding each KPI's
 * pair.
 */
package com.torneno.processHq.function.customKpi;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.processHq.dtoConverters.ProcessMiningFilterGroupConverter;
import com.torneno.processHq.insightclient.strategy.helpers.AggregateDataStrategyHelper;
import com.torneno.processHq.insightclient.strategy.helpers.DiscoverImpactFactorsStrategyHelper;
import com.torneno.processHq.insightclient.strategy.helpers.FiltersHelper;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.persistence.entities.customKpi.duration.MiningKpiTypeDuration;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldActivity.ActivityKey;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldAttribute.FieldAttributeKey;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldSequence.SequenceKey;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiKey;
import com.torneno.processHq.persistence.entities.customKpi.sla.MiningKpiTypeSla;
import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processminingclient.error.ProcessMiningClientException;
import com.torneno.processminingclient.generated.model.AggregationOptionsV3;
import com.torneno.processminingclient.generated.model.AggregationRequestV3;
import com.torneno.processminingclient.generated.model.AggregationRequestV3MetricsInner;
import com.torneno.processminingclient.generated.model.AggregationRequestV3ValuesFrom;
import com.torneno.processminingclient.generated.model.AggregationResultV3;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.generated.model.FrequencyMetric;
import com.torneno.processminingclient.generated.model.Pagination;
import com.torneno.processminingclient.generated.model.ValuesFromSimpleV3;
import com.torneno.processminingclient.service.ProcessMiningClientService;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.springframework.util.CollectionUtils;

public class CaseCountHelper {
  private final ProcessMiningClientService miningClient;
  private final ProcessMiningCredentialFactory credentialFactory;
  private final ServiceContextProvider serviceContextProvider;

  /**
   * Pair that decides which KPIs can share one request. Record equality compares both components,
   * so two KPIs with an equal key and an equal filter group (or both null) map to one entry. A
   * null key means no key filter, and a null group means no extra filters.
   */
  private record MiningKpiFilterInfo(MiningKpiKey fieldKey, MiningFilterGroup kpiFilterGroup){}

  public CaseCountHelper(ProcessMiningClientService miningClient,
      ProcessMiningCredentialFactory credentialFactory,
      ServiceContextProvider serviceContextProvider) {
    this.miningClient = miningClient;
    this.credentialFactory = credentialFactory;
    this.serviceContextProvider = serviceContextProvider;
  }

  /**
   * Returns an empty dictionary for a null or empty list. Otherwise every KPI is counted against
   * the log of the first KPI's process, so the list is expected to come from one process.
   */
  ImmutableDictionary getCaseCountsForKpis(List<MiningKpi> miningKpiList,
      ProcessMiningFilterGroup viewFilterGroup) throws ProcessMiningClientException {
    if (CollectionUtils.isEmpty(miningKpiList)) {
      return ImmutableDictionary.empty();
    }

    String logId = miningKpiList.get(0).getMiningScope().getMiningProcess().getLogId();
    List<MiningKpiFilterInfo> miningKpiFilterInfos = getMiningKpiFilterInfo(miningKpiList);
    // Requests are in the same order as the distinct infos, which lets results be matched back by
    // index.
    List<AggregationRequestV3> aggregationRequestV3List = miningKpiFilterInfos.stream()
        .map(kpiFilterInfo -> getAggregationRequest(kpiFilterInfo, viewFilterGroup))
        .toList();

    List<AggregationResultV3> aggregationResults;

    // Any failure of the batch call, not only client exceptions, falls back to per-request calls
    // so that one invalid KPI does not blank the counts of the others.
    try {
      aggregationResults = miningClient.aggregateDataV3(credentialFactory.getProcessMiningCredential(), logId, aggregationRequestV3List);
    } catch (Exception e) {
      aggregationResults = getResultsHandlingInvalidKpis(aggregationRequestV3List,logId);
    }
    return ImmutableDictionary.of(
          constructCaseCountMapFromResults(miningKpiList,
              miningKpiFilterInfos, aggregationResults));
  }

  /**
   * Sends each request alone and takes its single result. A failing request leaves null at its
   * position, keeping the list aligned with the requests, and the caller reads that null as a
   * count of 0.0.
   */
  private List<AggregationResultV3> getResultsHandlingInvalidKpis(List<AggregationRequestV3> aggregationRequestV3List, String logId) {
    return aggregationRequestV3List.stream().map(aggregationRequestV3 -> {
      try {
        return miningClient.aggregateDataV3(credentialFactory.getProcessMiningCredential(),
          logId, Collections.singletonList(aggregationRequestV3)).get(0);
      } catch (Exception ex) {
        // returns null on exception which will be handled below
        return null;
      }
    }).toList();
  }

  private static Map<String, Value> constructCaseCountMapFromResults(List<MiningKpi> miningKpiList,
      List<MiningKpiFilterInfo> kpiFilterInfos,
      List<AggregationResultV3> aggregationResults) {
    // Index i ties info i to result i. Example: KPIs A and B share key and filters while C
    // differs, giving two infos and two results; if those are 40 and null, the map is {info1:
    // 40.0, info2: 0.0}. Infos are already distinct, so toMap sees no duplicate key.
    Map<MiningKpiFilterInfo, Double> caseCountFieldMap =
        IntStream.range(0, kpiFilterInfos.size()).boxed().collect(Collectors.toMap(
            kpiFilterInfos::get, i ->aggregationResults.get(i) != null ? Double.valueOf(
                AggregateDataStrategyHelper.getLongValue(aggregationResults.get(i))).doubleValue() : 0.0));

    // Each KPI's info is rebuilt with the same two helpers used when the infos were made, so the
    // lookup finds an equal record. KPI ids must be unique, as Collectors.toMap throws
    // IllegalStateException on a repeated key.
    return miningKpiList.stream().collect(Collectors.toMap(
        kpi -> String.valueOf(kpi.getId()),
        kpi -> Type.DOUBLE.valueOf(caseCountFieldMap.get(new MiningKpiFilterInfo(
            getValidFieldAsKey(kpi), getAdditionalKpiFilters(kpi.getMiningFilterGroup()))))
    ));
  }

  /**
   * Builds a frequency metric over all cases with a page limit of 1, so the response carries one
   * count. The baseline comes from the view filters in the user's time zone. The KPI filter group
   * is merged in first and the key filter after, each merge replacing the set's case or follower
   * filter list with the merged list.
   */
  private AggregationRequestV3 getAggregationRequest(MiningKpiFilterInfo kpiFilterInfo,
      ProcessMiningFilterGroup viewFilterGroup) {
    FilterSet mutableBaselineFilterSet = DiscoverImpactFactorsStrategyHelper.getFilterSetFromViewFilters(
        viewFilterGroup,
        serviceContextProvider.get().getTimeZone()
    );

    if(kpiFilterInfo.kpiFilterGroup != null) {
      addAdditionalFiltersToSet(kpiFilterInfo.kpiFilterGroup, mutableBaselineFilterSet);
    }

    if (kpiFilterInfo.fieldKey != null) {
      applyKpiKeyFilter(kpiFilterInfo.fieldKey, mutableBaselineFilterSet);
    }

    return new AggregationRequestV3()
        .valuesFrom(new AggregationRequestV3ValuesFrom(new ValuesFromSimpleV3().type(ValuesFromSimpleV3.TypeEnum.ALL_CASES)))
        .filters(mutableBaselineFilterSet)
        .metrics(List.of(new AggregationRequestV3MetricsInner(new FrequencyMetric().type(
            FrequencyMetric.TypeEnum.FREQUENCY))))
        .options(new
            AggregationOptionsV3()
            .paging(
                new Pagination().pageLimit(1)));
  }

  /**
   * Only the case filters and follower filters of the converted KPI set are merged into the
   * baseline; any other part of it is not copied.
   */
  private void addAdditionalFiltersToSet(MiningFilterGroup kpiFilterGroup,
      FilterSet baselineFilterSet) {
    FilterSet kpiFilterSet = ProcessMiningFilterGroupConverter.convertFilterGroupToFilterSet(kpiFilterGroup);
    baselineFilterSet.caseFilters(FiltersHelper.mergeCaseFilters(baselineFilterSet, kpiFilterSet.getCaseFilters()));
    baselineFilterSet.followerFilters(FiltersHelper.mergeFollowerFilters(baselineFilterSet, kpiFilterSet.getFollowerFilters()));
  }

  /**
   * Sequence keys add a follower filter, attribute keys add a case filter built with the user's
   * locale, and activity keys add a case filter. Any other key type leaves the set unchanged.
   */
  private void applyKpiKeyFilter(MiningKpiKey miningKpiKey, FilterSet baselineFilterSet) {
    if (miningKpiKey instanceof SequenceKey sequenceKey) {
      filtersWithFollowerFilter(baselineFilterSet, sequenceKey);
    } else if (miningKpiKey instanceof FieldAttributeKey attributeKey) {
      filtersWithAttributeFilter(serviceContextProvider.get().getLocale(),
          baselineFilterSet, attributeKey);
    } else if (miningKpiKey instanceof ActivityKey activityKey) {
      filtersWithActivityFilter(baselineFilterSet, activityKey);
    }
  }

  private static void filtersWithActivityFilter(FilterSet mutableFilterSet, ActivityKey activityKey) {
    mutableFilterSet.caseFilters(FiltersHelper.mergeCaseFilters(mutableFilterSet, List.of(
        FiltersHelper.getActivityFilter(activityKey.activity())
    )));
  }

  private static void filtersWithAttributeFilter(Locale locale, FilterSet mutableFilterSet,
      FieldAttributeKey attributeKey) {
    mutableFilterSet.caseFilters(FiltersHelper.mergeCaseFilters(mutableFilterSet, List.of(
        FiltersHelper.getAttributeFilter(
            locale,
            attributeKey.category(),
            attributeKey.value()
        )
    )));
  }

  /**
   * This merges this sequence filter into the existing follower filters, like the case-filter
   * helpers do.
   */
  private static void filtersWithFollowerFilter(FilterSet mutableFilterSet, SequenceKey sequenceKey) {
    mutableFilterSet.followerFilters(FiltersHelper.mergeFollowerFilters(mutableFilterSet, List.of(FiltersHelper.getFollowerFilter(
        sequenceKey.fromActivity(),
        sequenceKey.toActivity(),
        sequenceKey.isDirectFollower()
    ))));
  }

  /**
   * distinct keeps first-seen order, so position i here is the same request and result position i
   * used later.
   */
  private static List<MiningKpiFilterInfo> getMiningKpiFilterInfo(List<MiningKpi> miningKpiList) {
      return miningKpiList.stream().map(miningKpi -> {
        MiningKpiKey kpiKey = getValidFieldAsKey(miningKpi);
        MiningFilterGroup filterGroup = getAdditionalKpiFilters(miningKpi.getMiningFilterGroup());
        return new MiningKpiFilterInfo(kpiKey, filterGroup);
      }).distinct().collect(Collectors.toList());
  }

  /**
   * Empty groups become null, so a KPI with an empty group and one with none share the same info
   * and the same request.
   */
  private static MiningFilterGroup getAdditionalKpiFilters(MiningFilterGroup filterGroup) {
    return isKpiFilterGroupPopulated(filterGroup) ? filterGroup : null;
  }

  /**
   * Only duration, count and SLA KPIs with at least one field get a key. All others get null and
   * are counted without a key filter.
   */
  private static MiningKpiKey getValidFieldAsKey(MiningKpi miningKpi) {
    MiningKpiField validField = isKpiWithFilter(miningKpi) ? getMiningKpiFieldForValidKpi(miningKpi)
        : null;
    return validField != null ? validField.getMiningKpiKey() : null;
  }

  private static boolean isKpiWithFilter(MiningKpi miningKpi) {
    return (miningKpi.getKpiType() instanceof MiningKpiTypeDuration || miningKpi.getKpiType() instanceof MiningKpiTypeCount || miningKpi.getKpiType() instanceof MiningKpiTypeSla) && !CollectionUtils.isEmpty(miningKpi.getFields());
  }

  private static boolean isKpiFilterGroupPopulated(MiningFilterGroup miningFilterGroup){
    return !CollectionUtils.isEmpty(miningFilterGroup.getCategoricalAttributeFilters()) ||
        !CollectionUtils.isEmpty(miningFilterGroup.getActivityFilters()) ||
        !CollectionUtils.isEmpty(miningFilterGroup.getSequenceFilters()) ||
        !CollectionUtils.isEmpty(miningFilterGroup.getDurationFilters());
  }

  /**
   * Takes the first element that the field set's iterator yields; the caller has already checked
   * that the set is not empty.
   */
  private static MiningKpiField getMiningKpiFieldForValidKpi(MiningKpi miningKpi) {
    return miningKpi.getFields().stream().findFirst().get();
  }
}
