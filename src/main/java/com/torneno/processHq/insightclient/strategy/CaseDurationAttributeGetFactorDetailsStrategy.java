/*
 * Builds the key-metric preview for a categorical attribute finding under a case-duration
 * analysis. getAggregationRequests creates an ordered list of aggregation requests, and
 * getKeyMetrics reads the results back by position, so the two methods must keep the same order.
 * The potential-reduction feature toggle decides whether a baseline total-volume request is sent.
 * When it is on, the baseline count is read from the factor's additional metrics instead, and the
 * insight count moves one slot earlier. The key metrics are an investigation volume, an optional
 * insight volume and a duration with its difference from the baseline, each with a localized
 * label.
 */
package com.torneno.processHq.insightclient.strategy;

import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupComparisonFunction;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.insightclient.models.FactorDetails;
import com.torneno.processHq.insightclient.strategy.helpers.AggregateDataStrategyHelper;
import com.torneno.processHq.insightclient.strategy.helpers.DiscoverImpactFactorsStrategyHelper;
import com.torneno.processHq.insightclient.strategy.helpers.KpiTypeHelper;
import com.torneno.processHq.insightclient.strategy.helpers.MiningInsightFindingHelper;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldActivity;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldSequence;
import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.processHq.persistence.entities.finding.MiningDirectSequenceFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.utils.MillisToTextConverterUtils;
import com.torneno.processHq.utils.MillisToUnitOfTimeConverterUtils;
import com.torneno.processHq.utils.savings.PotentialSavingsCalculator;
import com.torneno.processHq.utils.text.InsightFindingsTextHelper;
import com.torneno.processHq.utils.text.InsightPotentialSavingsTextHelper;
import com.torneno.processHq.utils.text.InsightTextHelper;
import com.torneno.processminingclient.generated.model.AggregationFunction;
import com.torneno.processminingclient.generated.model.AggregationOptionsV3;
import com.torneno.processminingclient.generated.model.AggregationRequestV3;
import com.torneno.processminingclient.generated.model.AggregationRequestV3ValuesFrom;
import com.torneno.processminingclient.generated.model.AggregationResultV3;
import com.torneno.processminingclient.generated.model.CategoricalAttributeFilter;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.generated.model.FilterSetCaseFiltersInner;
import com.torneno.processminingclient.generated.model.ImpactFactorData;
import com.torneno.processminingclient.generated.model.Pagination;
import com.torneno.processminingclient.generated.model.ValuesFromActivity;
import com.torneno.processminingclient.generated.model.ValuesFromFollowers;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;
import com.google.common.collect.FluentIterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.CollectionUtils;

public class CaseDurationAttributeGetFactorDetailsStrategy extends CaseDurationGetFactorDetailsStrategy {

    /**
     * Duration-difference texts: the first is used only when the factor's duration is below the
     * baseline. A zero or positive difference uses the second.
     */
    public static final String DURATION_DIFF_NON_POSITIVE_RESOURCE_KEY = "phq.explore.analysis.keyFactors.preview.durationDiffNonPositive";
    public static final String DURATION_DIFF_RESOURCE_KEY = "phq.explore.analysis.keyFactors.preview.durationDiff";
    public static final String INSIGHT_OCCURRENCES_RESOURCE_KEY = "phq.explore.analysis.keyMetric.insightLevel.occurrences";
    public static final String INSIGHT_CASES_RESOURCE_KEY = "phq.explore.analysis.keyMetric.insightLevel.cases";

    /**
     * Result positions in the order getAggregationRequests adds its requests. BASELINE_COUNT_INDEX
     * holds the baseline total only when the potential-reduction toggle is off.
     */
    public static final int ATTRIBUTE_COUNT_INDEX = 0;
    public static final int INVESTIGATION_BASELINE_DURATION_INDEX = 1;
    public static final int BASELINE_COUNT_INDEX = 2;
    /**
     * The only key of the map returned by getKeyMetrics.
     */
    public static final String KEY_METRICS_KEY = "keyMetrics";

    public CaseDurationAttributeGetFactorDetailsStrategy(
            InsightTextHelper textHelper, InsightFindingsTextHelper insightFindingsTextHelper,
            InsightPotentialSavingsTextHelper insightPotentialSavingsTextHelper,
            MillisToTextConverterUtils millisToTextConverterUtils,
            PotentialSavingsCalculator potentialSavingsCalculator,
            MillisToUnitOfTimeConverterUtils millisToUnitOfTimeConverterUtils,
            ServiceContextProvider serviceContextProvider, FeatureToggleClient featureToggleClient
    ) {
        super(textHelper, insightFindingsTextHelper, potentialSavingsCalculator, insightPotentialSavingsTextHelper,
                millisToUnitOfTimeConverterUtils, millisToTextConverterUtils, serviceContextProvider, featureToggleClient);
    }

    @Override
    boolean supportsFinding(MiningInsightFinding miningInsightFinding) {
        // Only categorical attribute findings are handled; other finding types are left to other
        // strategies.
        return miningInsightFinding instanceof MiningCategoricalAttributeFinding;
    }

    @Override
    public List<AggregationRequestV3> getAggregationRequests(
            MiningInsightFinding miningInsightFinding, MiningKpi customKPI, MiningInsight miningInsight,
            ProcessMiningFilterGroup viewFilterGroup
    ) {
        // Baseline filters come from the view filter group, with dates read in the user's time
        // zone.
        FilterSet baselineFilters = DiscoverImpactFactorsStrategyHelper.getFilterSetFromViewFilters(viewFilterGroup,
                serviceContextProvider.get().getTimeZone());
        var attributeFinding = (MiningCategoricalAttributeFinding) miningInsightFinding;
        var aggregationRequests = new ArrayList<AggregationRequestV3>();

        // Order is fixed: attribute count at index 0, baseline duration at index 1, then the
        // optional requests.
        aggregationRequests.add(getAttributeCountInBaselineRequest(attributeFinding, baselineFilters, customKPI));
        aggregationRequests.add(getBaselineDurationRequest(
                baselineFilters, viewFilterGroup.getCompareToFunction(), customKPI)
        );

        // With the toggle off, the baseline total takes index 2. With it on, this request is
        // skipped because the baseline count comes from the factor's additional metrics.
        if (!featureToggleClient.isFeatureEnabled("ae.guided-investigation-flow.potential-reduction")) {
            aggregationRequests.add(getBaselineTotalVolumeRequest(baselineFilters, customKPI));
        }

        // Added when the findings list is non-null, even if empty. In that case the result is
        // requested but getKeyMetrics does not read it, because it checks for a non-empty list.
        if (miningInsight.getInsightFindings() != null) {
            aggregationRequests.add(getInsightVolumeRequest(baselineFilters, miningInsight, customKPI));
        }
        return aggregationRequests;
    }

    @Override
    Map<String, List<FactorDetails.KeyMetric>> getKeyMetrics(
            List<AggregationResultV3> aggregationResults, ImpactFactorData impactForFactor, MiningKpi customKPI,
            MiningInsight miningInsight, MiningInsightFinding miningInsightFinding,
            ProcessMiningFilterGroup viewFilterGroup
    ) {
        // Labels speak of occurrences instead of cases when the insight holds a structural factor
        // or the KPI is an activity or sequence KPI.
        boolean insightContainsStructuralFactor = MiningInsightFindingHelper.containsStructuralFactor(miningInsight, miningInsightFinding);
        boolean isInvestigatingStructuralKpi = KpiTypeHelper.isActivityKpi(customKPI) || KpiTypeHelper.isSequenceKpi(customKPI);
        boolean measureOccurrences = insightContainsStructuralFactor || isInvestigatingStructuralKpi;

        // A null map is replaced by an empty one, so that toggle-on lookups fall back to a
        // baseline count of 0.
        Map<String, Double> additionalMetrics = impactForFactor.getAdditionalMetrics() == null
                ? new HashMap<>()
                : impactForFactor.getAdditionalMetrics();

        FactorDetails.KeyMetric investigationVolumeMetric =
                getInvestigationVolumeMetric(aggregationResults, additionalMetrics, measureOccurrences);
        FactorDetails.KeyMetric durationMetric = getDurationKeyMetric(aggregationResults, viewFilterGroup,
                impactForFactor.getMetric());

        // When insight findings exist, the insight volume sits between the investigation volume
        // and the duration. Otherwise only the investigation volume and the duration are returned.
        if (!CollectionUtils.isEmpty(miningInsight.getInsightFindings())) {
            FactorDetails.KeyMetric insightVolumeMetric = getInsightVolumeMetric(aggregationResults, impactForFactor,
                    measureOccurrences);
            return Map.of(KEY_METRICS_KEY, Arrays.asList(
                    investigationVolumeMetric,
                    insightVolumeMetric,
                    durationMetric
            ));
        }

        return Map.of(KEY_METRICS_KEY, Arrays.asList(
                investigationVolumeMetric,
                durationMetric
        ));
    }

    private FactorDetails.KeyMetric getInsightVolumeMetric(List<AggregationResultV3> aggregationResults,
            ImpactFactorData impactForFactor, boolean measureOccurrences) {
        // The factor's own count is shown as a share of all insight-filtered values.
        Long impactCount = impactForFactor.getCount();

        // The index follows the toggle: 2 when the baseline total request was skipped, otherwise
        // 3.
        AggregationResultV3 insightCountResult = aggregationResults.get(getInsightCountIndex());
        long insightCount = AggregateDataStrategyHelper.getLongValue(insightCountResult);

        String insightLabel = textHelper.getPhqResource(getInsightLabel(measureOccurrences, insightCount));
        return new FactorDetails.KeyMetric(insightLabel, textHelper.formatIntegerValue(impactCount),
                i18nPercentage(impactCount, insightCount, 2,
                        InsightTextHelper.PercentageFormatOption.PARENS_AND_PERCENT));
    }

    private FactorDetails.KeyMetric getDurationKeyMetric(List<AggregationResultV3> aggregationResults,
            ProcessMiningFilterGroup viewFilterGroup, Long impactMetric) {
        // The baseline mean or median duration from index 1 is compared with the factor's duration
        // metric.
        AggregationResultV3 investigationBaselineDurationResult = aggregationResults.get(INVESTIGATION_BASELINE_DURATION_INDEX);
        long investigationBaselineDuration = AggregateDataStrategyHelper.getLongValue(investigationBaselineDurationResult);

        String durationLabel = textHelper.getPhqResource(getDurationLabel(viewFilterGroup.getCompareToFunction()));
        return new FactorDetails.KeyMetric(durationLabel,
                millisToTextConverterUtils.formatDurationDisplay(impactMetric, null),
                getDurationDiff(impactMetric, investigationBaselineDuration));
    }

    private FactorDetails.KeyMetric getInvestigationVolumeMetric(List<AggregationResultV3> aggregationResults,
            Map<String, Double> additionalMetrics, boolean measureOccurrences) {
        long baselineCount;

        // In the new path, we'll only have two aggregation requests before the insight finding
        if (featureToggleClient.isFeatureEnabled("ae.guided-investigation-flow.potential-reduction")) {
            // Toggle on: occurrencesInBaseline or casesInBaseline is read from additional metrics,
            // and a missing key counts as 0.
            baselineCount = measureOccurrences
                    ? additionalMetrics.getOrDefault("occurrencesInBaseline", 0d)
                    .longValue()
                    : additionalMetrics.getOrDefault("casesInBaseline", 0d)
                    .longValue();
        } else {
            // Toggle off: the baseline total comes from the third aggregation result.
            AggregationResultV3 baselineCountResult = aggregationResults.get(BASELINE_COUNT_INDEX);
            baselineCount = AggregateDataStrategyHelper.getLongValue(baselineCountResult);
        }

        // Count of baseline values carrying the finding's attribute value, from index 0.
        AggregationResultV3 attributeCountResult = aggregationResults.get(ATTRIBUTE_COUNT_INDEX);
        long attributeTotalCount = AggregateDataStrategyHelper.getLongValue(attributeCountResult);

        // A count of exactly 1 selects the singular label. The value is then shown as a percentage
        // of the baseline count.
        String countLabel = textHelper.getPhqResource(getCountLabel(measureOccurrences, attributeTotalCount));
        return new FactorDetails.KeyMetric(countLabel, textHelper.formatIntegerValue(attributeTotalCount),
                i18nPercentage(attributeTotalCount, baselineCount, 2,
                        InsightTextHelper.PercentageFormatOption.PARENS_AND_PERCENT));
    }

    private AggregationRequestV3 getBaselineDurationRequest(
            FilterSet baselineFilters, ProcessMiningFilterGroupComparisonFunction compareToFunction, MiningKpi miningKpi
    ) {
        // Same values and filters as the baseline, aggregated into one duration figure. AVERAGE
        // comparison maps to mean, anything else to median.
        return (new AggregationRequestV3()).valuesFrom(getValuesFrom(miningKpi))
                .filters(baselineFilters)
                .metrics(List.of(AggregateDataStrategyHelper.getDurationMetric(getAggregationFunction(compareToFunction))));
    }

    private AggregationRequestV3 getAttributeCountInBaselineRequest(MiningCategoricalAttributeFinding attributeFinding,
            FilterSet baselineFilters, MiningKpi miningKpi) {
        // A non-inverted case filter keeps only cases whose attribute equals the finding's value.
        FilterSetCaseFiltersInner findingAttributeFilter = new FilterSetCaseFiltersInner(
                new CategoricalAttributeFilter()
                        .type(CategoricalAttributeFilter.TypeEnum.ATTRIBUTE_FILTER)
                        .attributeName(attributeFinding.getAttributeName())
                        .values(List.of(convertNoValueString(attributeFinding.getAttributeValue())))
                        .inverted(false));

        // The attribute filter is appended to a new list, so the shared baselineFilters object,
        // reused by the other requests, is not changed. With no case filters, the list holds just
        // this one filter.
        var baselineCaseFiltersWithAttribute = baselineFilters.getCaseFilters() == null
                ? List.of(findingAttributeFilter)
                : FluentIterable.from(baselineFilters.getCaseFilters())
                .append(findingAttributeFilter)
                .stream().toList();

        // A fresh FilterSet carries over the baseline event and follower filters together with the
        // extended case filters.
        FilterSet baselineFiltersWithAttribute = (new FilterSet())
                .eventFilters(baselineFilters.getEventFilters())
                .followerFilters(baselineFilters.getFollowerFilters())
                .caseFilters(baselineCaseFiltersWithAttribute);

        return (new AggregationRequestV3()).valuesFrom(getValuesFrom(miningKpi))
                .filters(baselineFiltersWithAttribute)
                .metrics(List.of(AggregateDataStrategyHelper.getFrequencyMetric()))
                .options(new AggregationOptionsV3().paging(new Pagination().pageLimit(1)));
    }


    /**
     * The first sequence or activity field met in the set's iteration order decides the values. A
     * sequence yields direct-follower values between its two activities, and an activity yields
     * that activity's events.
     */
    private static AggregationRequestV3ValuesFrom getValuesFrom(MiningKpi miningKpi) {
        // The field set must be non-null, otherwise iterating it throws NullPointerException.
        Set<MiningKpiField> miningKpiFieldSet = miningKpi.getFields();

        for (MiningKpiField miningKpiField : miningKpiFieldSet) {
            if (miningKpiField instanceof MiningKpiFieldSequence kpiFieldSequence) {
                return new AggregationRequestV3ValuesFrom(new ValuesFromFollowers()
                        .type(ValuesFromFollowers.TypeEnum.FOLLOWER)
                        .preActivity(kpiFieldSequence.getFromActivity())
                        .succActivity(kpiFieldSequence.getToActivity())
                        .direct(true));
            } else if (miningKpiField instanceof MiningKpiFieldActivity kpiFieldActivity) {
                return new AggregationRequestV3ValuesFrom(new ValuesFromActivity()
                        .type(ValuesFromActivity.TypeEnum.EVENT)
                        .activity(kpiFieldActivity.getActivity())
                );
            }
        }

        // Without a sequence or activity field, values are taken from all cases
        return AggregateDataStrategyHelper.getValuesFromAllCases();
    }

    /**
     * Same values and filters as the attribute count but without the attribute filter, giving the
     * denominator used when the toggle is off.
     */
    private static AggregationRequestV3 getBaselineTotalVolumeRequest(FilterSet baselineFilters, MiningKpi miningKpi) {
        return (new AggregationRequestV3()).valuesFrom(getValuesFrom(miningKpi))
                .metrics(List.of(AggregateDataStrategyHelper.getFrequencyMetric()))
                .filters(baselineFilters)
                .options(new AggregationOptionsV3().paging(new Pagination().pageLimit(1)));
    }

    /**
     * Both arguments are unboxed, so a null value throws here. Example: 5000 ms against a 3000 ms
     * baseline gives 2000 and the plain key, while 2000 against 3000 gives -1000 and the
     * non-positive key.
     */
    private String getDurationDiff(Long impactMetric, Long investigationBaselineDuration) {
        long diff = impactMetric - investigationBaselineDuration;
        String formattedDiff = millisToTextConverterUtils.formatDurationDisplay(diff, null);
        if (diff < 0) {
            return textHelper.getPhqResource(DURATION_DIFF_NON_POSITIVE_RESOURCE_KEY, formattedDiff);
        }
        return textHelper.getPhqResource(DURATION_DIFF_RESOURCE_KEY, formattedDiff);
    }

    /**
     * Only a count of exactly 1 appends .singular; 0 and larger counts keep the plural key.
     */
    private static String getCountLabel(boolean measureOccurrences, long attributeTotalCount) {
        String labelPrefix = measureOccurrences ? "phq.explore.analysis.keyMetric.investigationLevel.occurrences" :
                "phq.explore.analysis.keyMetric.investigationLevel.cases";

        if (attributeTotalCount == 1) {
            labelPrefix = labelPrefix.concat(".singular");
        }

        return labelPrefix;
    }

    /**
     * Same singular rule as the count label, applied to the insight keys.
     */
    private static String getInsightLabel(boolean measureOccurrences, long insightCount) {
        String labelPrefix = measureOccurrences ? INSIGHT_OCCURRENCES_RESOURCE_KEY : INSIGHT_CASES_RESOURCE_KEY;

        if (insightCount == 1) {
            labelPrefix = labelPrefix.concat(".singular");
        }

        return labelPrefix;
    }

    private static AggregationFunction getAggregationFunction(
            ProcessMiningFilterGroupComparisonFunction compareToFunction
    ) {
        // Any value other than AVERAGE, including null, selects the median.
        return compareToFunction == ProcessMiningFilterGroupComparisonFunction.AVERAGE
                ? AggregationFunction.MEAN
                : AggregationFunction.MEDIAN;
    }

    /**
     * Returns the first direct-sequence finding of the insight, or null when there are no findings
     * or none of that type.
     */
    private static MiningDirectSequenceFinding getSequenceFinding(MiningInsight miningInsight) {
        if (CollectionUtils.isEmpty(miningInsight.getInsightFindings())) {
            return null;
        }

        return (MiningDirectSequenceFinding) miningInsight.getInsightFindings().stream()
                .filter(MiningDirectSequenceFinding.class::isInstance).findFirst()
                .orElse(null);
    }

    /**
     * Returns the first activity finding of the insight, or null when there are no findings or
     * none of that type.
     */
    private static MiningActivityFinding getActivityFinding(MiningInsight miningInsight) {
        if (CollectionUtils.isEmpty(miningInsight.getInsightFindings())) {
            return null;
        }

        return (MiningActivityFinding) miningInsight.getInsightFindings().stream()
                .filter(MiningActivityFinding.class::isInstance).findFirst()
                .orElse(null);
    }

    /**
     * Counts the values that remain after the insight's own filters are applied on top of the
     * baseline. No paging options are set.
     */
    private AggregationRequestV3 getInsightVolumeRequest(FilterSet baselineFilters, MiningInsight miningInsight, MiningKpi miningKpi) {
        return new AggregationRequestV3().valuesFrom(getValuesFrom(miningKpi))
                .filters(AggregateDataStrategyHelper.getInsightFilters(baselineFilters, miningInsight))
                .metrics(List.of(AggregateDataStrategyHelper.getFrequencyMetric()));
    }

    private int getInsightCountIndex() {
        // Must mirror the optional request added in getAggregationRequests. If the toggle changes
        // between building the requests and reading the results, the wrong result is read.
        return featureToggleClient.isFeatureEnabled("ae.guided-investigation-flow.potential-reduction")
                ? BASELINE_COUNT_INDEX : BASELINE_COUNT_INDEX + 1;
    }
}
