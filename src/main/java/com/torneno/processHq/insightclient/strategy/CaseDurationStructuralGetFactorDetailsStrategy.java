/*
 * Handles average case-duration KPIs for activity findings and direct-sequence findings.
 * getAggregationRequests sends three aggregations in a fixed order: the total duration of the
 * finding, the number of baseline cases containing the finding, and the number of all baseline
 * cases. getKeyMetrics reads the results back through the index constants, so the add order and
 * those constants must stay in step. The baseline filters merge the view filters, converted in the
 * service context's time zone, with the insight filters. The finding-count request appends an
 * activity filter or a direct follower filter to them. The resulting five key metrics are returned
 * as one ordered list under a single map key.
 */
package com.torneno.processHq.insightclient.strategy;

import com.torneno.core.expr.fn.math.Round;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.insightclient.models.FactorDetails;
import com.torneno.processHq.insightclient.strategy.helpers.AggregateDataStrategyHelper;
import com.torneno.processHq.insightclient.strategy.helpers.DiscoverImpactFactorsStrategyHelper;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningDirectSequenceFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.utils.MillisToTextConverterUtils;
import com.torneno.processHq.utils.MillisToUnitOfTimeConverterUtils;
import com.torneno.processHq.utils.savings.PotentialSavingsCalculator;
import com.torneno.processHq.utils.text.InsightFindingsTextHelper;
import com.torneno.processHq.utils.text.InsightPotentialSavingsTextHelper;
import com.torneno.processHq.utils.text.InsightTextHelper;
import com.torneno.processminingclient.generated.model.ActivityFilter;
import com.torneno.processminingclient.generated.model.AggregationFunction;
import com.torneno.processminingclient.generated.model.AggregationRequestV3;
import com.torneno.processminingclient.generated.model.AggregationResultV3;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.generated.model.FilterSetCaseFiltersInner;
import com.torneno.processminingclient.generated.model.FilterSetFollowerFiltersInner;
import com.torneno.processminingclient.generated.model.FollowerFilter;
import com.torneno.processminingclient.generated.model.ImpactFactorData;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;
import com.google.common.collect.FluentIterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CaseDurationStructuralGetFactorDetailsStrategy extends CaseDurationGetFactorDetailsStrategy {
  public static final String CASES_RESOURCE_KEY = "phq.explore.analysis.keyMetric.cases";
  public static final String CASES_WITH_EXECUTIONS_RESOURCE_KEY = "phq.explore.analysis.keyMetric.casesWithExecutions";
  public static final String OCCURRENCES_RESOURCE_KEY = "phq.explore.analysis.keyFactors.preview.occurrences";
  public static final String AVG_OCCURRENCES_RESOURCE_KEY = "phq.explore.analysis.keyFactors.preview.avgOccurrences";
  public static final String TOTAL_DURATION_RESOURCE_KEY = "phq.explore.analysis.keyFactors.preview.totalDuration";
  /**
   * Result positions that match the add order in getAggregationRequests. Reordering either side
   * makes getKeyMetrics read the wrong aggregation.
   */
  public static final int STRUCTURAL_FACTOR_TOTAL_DURATION_INDEX = 0;
  public static final int STRUCTURAL_FACTOR_COUNT_INDEX = 1;
  public static final int BASELINE_COUNT_INDEX = 2;
  /**
   * The only key in the map that getKeyMetrics returns.
   */
  public static final String KEY_METRICS_KEY = "keyMetrics";

  public CaseDurationStructuralGetFactorDetailsStrategy(
          InsightTextHelper textHelper,
          InsightFindingsTextHelper insightFindingsTextHelper,
          InsightPotentialSavingsTextHelper insightPotentialSavingsTextHelper,
          MillisToTextConverterUtils millisToTextConverterUtils,
          PotentialSavingsCalculator potentialSavingsCalculator,
          MillisToUnitOfTimeConverterUtils millisToUnitOfTimeConverterUtils,
          ServiceContextProvider serviceContextProvider,
          FeatureToggleClient featureToggleClient) {
    super(
            textHelper, insightFindingsTextHelper,
            potentialSavingsCalculator, insightPotentialSavingsTextHelper, millisToUnitOfTimeConverterUtils, millisToTextConverterUtils,
            serviceContextProvider,
            featureToggleClient);
  }

  @Override
  boolean supportsFinding(MiningInsightFinding miningInsightFinding) {
    // Any other finding type is rejected, so supportsKpi returns false for it.
    return miningInsightFinding instanceof MiningActivityFinding ||
            miningInsightFinding instanceof MiningDirectSequenceFinding;
  }

  @Override
  public List<AggregationRequestV3> getAggregationRequests(
          MiningInsightFinding miningInsightFinding,
          MiningKpi customKPI,
          MiningInsight miningInsight,
          ProcessMiningFilterGroup viewFilterGroup) {
    // Add insight and view filters to baseline request
    final FilterSet filters = AggregateDataStrategyHelper.getInsightFilters(
            DiscoverImpactFactorsStrategyHelper.getFilterSetFromViewFilters(viewFilterGroup, serviceContextProvider.get().getTimeZone()),
            miningInsight);
    // Requests are added in index order: total duration at 0, factor case count at 1, baseline
    // case count at 2.
    final List<AggregationRequestV3> aggregationRequests = new ArrayList<>();
    aggregationRequests.add(getTotalDurationRequest(filters, miningInsightFinding));
    aggregationRequests.add(getFactorCountInBaselineRequest(filters, miningInsightFinding));
    aggregationRequests.add(getBaselineCountRequest(filters));
    return aggregationRequests;
  }

  @Override
  Map<String, List<FactorDetails.KeyMetric>> getKeyMetrics(
          List<AggregationResultV3> aggregationResults,
          ImpactFactorData impactForFactor,
          MiningKpi customKPI,
          MiningInsight miningInsight,
          MiningInsightFinding miningInsightFinding,
          ProcessMiningFilterGroup viewFilterGroup) {
    final FactorDetails.KeyMetric caseMetric = getCasesMetric(aggregationResults, miningInsightFinding);
    final FactorDetails.KeyMetric occurrenceMetric = getOccurrencesMetric(impactForFactor);
    final FactorDetails.KeyMetric avgOccurrenceMetric = getAvgOccurrenceMetric(aggregationResults, impactForFactor);
    final FactorDetails.KeyMetric totalDurationMetric = getTotalDurationMetric(aggregationResults);
    // The impact factor's own metric is shown as a duration in milliseconds. Its label follows the
    // view's compare-to function through the inherited getDurationLabel.
    final long duration = impactForFactor.getMetric();
    final String durationLabel = textHelper.getPhqResource(getDurationLabel(viewFilterGroup.getCompareToFunction()));
    final FactorDetails.KeyMetric durationMetric = new FactorDetails.KeyMetric(
            durationLabel,
            millisToTextConverterUtils.formatDurationDisplay(duration, null),
            null);

    // The list order is the display order: cases, occurrences, average occurrences, duration,
    // total duration. Map.of produces an immutable map.
    return  Map.of(
            KEY_METRICS_KEY, Arrays.asList(caseMetric, occurrenceMetric, avgOccurrenceMetric, durationMetric, totalDurationMetric));
  }

  private FactorDetails.KeyMetric getCasesMetric(
          List<AggregationResultV3> aggregationResults, MiningInsightFinding finding) {
    // The factor's case count is shown with its share of the baseline case count to 2 decimals.
    // For example, 50 of 200 cases is a 25 percent share.
    final AggregationResultV3 baselineCountResult = aggregationResults.get(BASELINE_COUNT_INDEX);
    final long investigationBaselineCount = AggregateDataStrategyHelper.getLongValue(baselineCountResult);
    final AggregationResultV3 structuralFactorCountResult = aggregationResults.get(STRUCTURAL_FACTOR_COUNT_INDEX);
    final long structuralFactorTotalCount = AggregateDataStrategyHelper.getLongValue(structuralFactorCountResult);
    // The label depends on the finding type and switches to the singular key when exactly one case
    // matches.
    final String casesLabel = textHelper.getPhqResource(getCountLabel(finding, structuralFactorTotalCount));

    return new FactorDetails.KeyMetric(
            casesLabel, textHelper.formatIntegerValue(structuralFactorTotalCount), i18nPercentage(
            structuralFactorTotalCount,
            investigationBaselineCount,
            2,
            InsightTextHelper.PercentageFormatOption.PARENS_AND_PERCENT));
  }

  private FactorDetails.KeyMetric getOccurrencesMetric(ImpactFactorData impactFactorData) {
    final long occurrenceCount = impactFactorData.getCount();
    // A count of exactly 1 selects the occurrences key with the singular suffix appended.
    final String occurrencesLabel = textHelper.getPhqResource(occurrenceCount == 1 ? OCCURRENCES_RESOURCE_KEY.concat(SINGULAR_COUNT_SUFFIX_KEY) : OCCURRENCES_RESOURCE_KEY);
    return new FactorDetails.KeyMetric(
            occurrencesLabel, textHelper.formatIntegerValue(occurrenceCount), null);
  }

  private FactorDetails.KeyMetric getAvgOccurrenceMetric(
          List<AggregationResultV3> aggregationResults, ImpactFactorData impactFactorData) {
    // Average occurrences per case is the factor's occurrence count divided by the cases
    // containing the factor (index 1). For example, 30 occurrences over 12 cases gives 2.5. The
    // division is done in double arithmetic, so a zero case count reaches Round.round as infinity
    // or NaN instead of throwing ArithmeticException.
    final long occurrenceCount = impactFactorData.getCount();
    final AggregationResultV3 structuralFactorCountResult = aggregationResults.get(STRUCTURAL_FACTOR_COUNT_INDEX);
    final long caseCount = AggregateDataStrategyHelper.getLongValue(structuralFactorCountResult);
    return new FactorDetails.KeyMetric(
            textHelper.getPhqResource(AVG_OCCURRENCES_RESOURCE_KEY),
            textHelper.formatDecimalValue(Round.round((double) occurrenceCount / caseCount, 2), 2),
            null);
  }

  private FactorDetails.KeyMetric getTotalDurationMetric(List<AggregationResultV3> aggregationResults) {
    // Index 0 holds the summed duration over the finding's values-from.
    final AggregationResultV3 totalDurationResult = aggregationResults.get(STRUCTURAL_FACTOR_TOTAL_DURATION_INDEX);
    final long totalDuration = AggregateDataStrategyHelper.getLongValue(totalDurationResult);

    return new FactorDetails.KeyMetric(
            textHelper.getPhqResource(TOTAL_DURATION_RESOURCE_KEY),
            millisToTextConverterUtils.formatDurationDisplay(totalDuration, null),
            null);
  }

  private AggregationRequestV3 getTotalDurationRequest(
          FilterSet filters, MiningInsightFinding miningInsightFinding) {
    // Sums durations over the values selected for the finding, restricted to the merged baseline
    // filters.
    return new AggregationRequestV3()
            .valuesFrom(AggregateDataStrategyHelper.getValuesFromForFinding(miningInsightFinding))
            .filters(filters)
            .metrics(List.of(AggregateDataStrategyHelper.getDurationMetric(AggregationFunction.SUM)));
  }

  private AggregationRequestV3 getFactorCountInBaselineRequest(
          FilterSet filters, MiningInsightFinding miningInsightFinding) {
    // The finding picks the extra filter. A type matching neither branch keeps an empty FilterSet,
    // which carries none of the baseline filters.
    FilterSet filterSet = new FilterSet();
    if (miningInsightFinding instanceof MiningDirectSequenceFinding sequenceFinding) {
      filterSet = getFilterSetWithSeqFinding(filters, sequenceFinding);
    } else if (miningInsightFinding instanceof MiningActivityFinding activityFinding) {
      filterSet = getFilterSetWithActFinding(filters, activityFinding);
    }
    // Counts all cases that pass the baseline filters and also contain the finding's activity or
    // direct sequence.
    return new AggregationRequestV3()
            .valuesFrom(AggregateDataStrategyHelper.getValuesFromAllCases())
            .filters(filterSet)
            .metrics(List.of(AggregateDataStrategyHelper.getFrequencyMetric()));
  }

  private AggregationRequestV3 getBaselineCountRequest(FilterSet baselineFilters) {
    // Counts every case under the baseline filters alone. This is the denominator for the
    // percentage in getCasesMetric.
    return new AggregationRequestV3()
            .valuesFrom(AggregateDataStrategyHelper.getValuesFromAllCases())
            .filters(baselineFilters)
            .metrics(List.of(AggregateDataStrategyHelper.getFrequencyMetric()));
  }

  private FilterSet getFilterSetWithSeqFinding(
          FilterSet baselineFilters, MiningDirectSequenceFinding finding) {
    // A direct follower filter from the finding's from-activity to its to-activity, so only
    // immediate succession matches.
    final FilterSetFollowerFiltersInner followerFilter = new FilterSetFollowerFiltersInner(new FollowerFilter()
            .type(FollowerFilter.TypeEnum.FOLLOWER_FILTER)
            .pre(finding.getFromActivity())
            .succ(finding.getToActivity())
            .direct(true));
    // A null follower list becomes a single-element list. Otherwise the filter is appended into a
    // new list, so the baseline FilterSet's own list is never modified.
    final List<FilterSetFollowerFiltersInner> baselineFollowerFiltersWithFinding = baselineFilters.getFollowerFilters() == null
            ? List.of(followerFilter)
            : FluentIterable.from(baselineFilters.getFollowerFilters())
            .append(followerFilter)
            .stream()
            .toList();
    // Event and case filters are carried over from the baseline; only the follower filters change.
    return new FilterSet()
            .eventFilters(baselineFilters.getEventFilters())
            .caseFilters(baselineFilters.getCaseFilters())
            .followerFilters(baselineFollowerFiltersWithFinding);
  }

  private FilterSet getFilterSetWithActFinding(
          FilterSet baselineFilters, MiningActivityFinding finding) {
    // An activity case filter on the finding's activity, built with inverted set to false.
    final FilterSetCaseFiltersInner activityFilter = new FilterSetCaseFiltersInner(new ActivityFilter()
            .type(ActivityFilter.TypeEnum.ACTIVITY_FILTER)
            .activity(finding.getActivity())
            .inverted(false));
    // This follows the same null-or-append pattern as the follower filters, leaving the baseline
    // case filter list untouched.
    final List<FilterSetCaseFiltersInner> baselineCaseFiltersWithFinding = baselineFilters.getCaseFilters() == null
            ? List.of(activityFilter)
            : FluentIterable.from(baselineFilters.getCaseFilters())
            .append(activityFilter)
            .stream()
            .toList();
    // Event and follower filters come from the baseline; only the case filters gain the activity
    // filter.
    return new FilterSet()
            .eventFilters(baselineFilters.getEventFilters())
            .followerFilters(baselineFilters.getFollowerFilters())
            .caseFilters(baselineCaseFiltersWithFinding);
  }

  /**
   * Direct sequences get the cases key and activities get the cases-with-executions key. Any other
   * finding type keeps an empty label. A count of exactly 1 appends the singular suffix.
   */
  private static String getCountLabel(MiningInsightFinding finding, Long factorTotalCount) {
    String label = "";
    if (finding instanceof MiningDirectSequenceFinding) {
      label = CASES_RESOURCE_KEY;
    } else if (finding instanceof MiningActivityFinding) {
      label = CASES_WITH_EXECUTIONS_RESOURCE_KEY;
    }
    return factorTotalCount == 1 ? label.concat(SINGULAR_COUNT_SUFFIX_KEY) : label;
  }
}
