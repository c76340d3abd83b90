/*
 * Builds the parts of a process-mining aggregation request as static helpers. The methods choose
 * which events or cases an aggregation reads for an insight finding, create duration and frequency
 * metrics, extend a baseline FilterSet with case filters taken from an insight's findings, and
 * read a single long value back from an aggregation result. The class holds no state and cannot be
 * instantiated, so each method depends only on its arguments.
 */
package com.torneno.processHq.insightclient.strategy.helpers;

import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.processHq.persistence.entities.finding.MiningDirectSequenceFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processminingclient.generated.model.ActivityFilter;
import com.torneno.processminingclient.generated.model.AggregationFunction;
import com.torneno.processminingclient.generated.model.AggregationRequestV3MetricsInner;
import com.torneno.processminingclient.generated.model.AggregationRequestV3ValuesFrom;
import com.torneno.processminingclient.generated.model.AggregationResultV3;
import com.torneno.processminingclient.generated.model.CategoricalAttributeFilter;
import com.torneno.processminingclient.generated.model.DurationMetric;
import com.torneno.processminingclient.generated.model.DurationMetricAggregationFunction;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.generated.model.FilterSetCaseFiltersInner;
import com.torneno.processminingclient.generated.model.FrequencyMetric;
import com.torneno.processminingclient.generated.model.GroupingColumnValuesInner;
import com.torneno.processminingclient.generated.model.ValuesFromActivity;
import com.torneno.processminingclient.generated.model.ValuesFromFollowers;
import com.torneno.processminingclient.generated.model.ValuesFromSimpleV3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.springframework.util.CollectionUtils;

public final class AggregateDataStrategyHelper {

    private AggregateDataStrategyHelper() {
    }

    /**
     * A direct-sequence finding maps to a follower selection limited to its from and to activities
     * occurring directly in a row. An activity finding maps to that activity's events. Any other
     * finding, including null, selects all cases.
     */
    public static AggregationRequestV3ValuesFrom getValuesFromForFinding(MiningInsightFinding finding){
        if(finding instanceof MiningDirectSequenceFinding) {
            MiningDirectSequenceFinding directSequenceFinding = (MiningDirectSequenceFinding) finding;
            return new AggregationRequestV3ValuesFrom(
                new ValuesFromFollowers()
                    .type(ValuesFromFollowers.TypeEnum.FOLLOWER)
                    .preActivity(directSequenceFinding.getFromActivity())
                    .succActivity(directSequenceFinding.getToActivity())
                    .direct(true)
            );
        }
        if(finding instanceof MiningActivityFinding) {
            MiningActivityFinding activityFinding = (MiningActivityFinding) finding;
            return new AggregationRequestV3ValuesFrom(
                new ValuesFromActivity()
                    .type(ValuesFromActivity.TypeEnum.EVENT)
                    .activity(activityFinding.getActivity())
            );
        }
        // other finding types fall back to all cases
        return getValuesFromAllCases();
    }

    public static AggregationRequestV3ValuesFrom getValuesFromAllCases(){
        return new AggregationRequestV3ValuesFrom(
                new ValuesFromSimpleV3()
                        .type(ValuesFromSimpleV3.TypeEnum.ALL_CASES)
        );
    }

    /**
     * Wraps the caller's aggregation function in the duration-specific wrapper so the metric fits
     * the request's metrics list.
     */
    public static AggregationRequestV3MetricsInner getDurationMetric(AggregationFunction aggregationFunction){
        return new AggregationRequestV3MetricsInner(
            new DurationMetric()
                .type(DurationMetric.TypeEnum.DURATION)
                .aggregationFunction(new DurationMetricAggregationFunction(aggregationFunction))
        );
    }

    /**
     * Counts occurrences and, unlike the duration metric, takes no aggregation function.
     */
    public static AggregationRequestV3MetricsInner getFrequencyMetric() {
        return new AggregationRequestV3MetricsInner(
            new FrequencyMetric()
                .type(FrequencyMetric.TypeEnum.FREQUENCY)
        );
    }

    /**
     * Returns a new FilterSet and leaves the baseline unchanged. The baseline's case filters are
     * copied into a fresh list, one case filter is appended for each categorical attribute or
     * activity finding, and event and follower filters are carried over from the baseline. For
     * example, a baseline with two case filters and an insight with one attribute finding and one
     * activity finding yields four case filters.
     */
    public static FilterSet getInsightFilters(FilterSet baselineFilters, MiningInsight miningInsight) {
        List<FilterSetCaseFiltersInner> caseFilters = new ArrayList<>();
        // A baseline with no case filters still yields a non-null list, which may be empty.
        if(baselineFilters.getCaseFilters() != null) {
            caseFilters.addAll(baselineFilters.getCaseFilters());
        }
        // A null findings list is treated as empty, which leaves only the baseline case filters.
        for(MiningInsightFinding finding : Optional.ofNullable(miningInsight.getInsightFindings()).orElse(Collections.emptyList())){
            if(finding instanceof MiningCategoricalAttributeFinding){
                MiningCategoricalAttributeFinding attrFinding = (MiningCategoricalAttributeFinding) finding;
                // Restricts cases to exactly the single attribute value named by the finding.
                caseFilters.add(
                    new FilterSetCaseFiltersInner(
                        new CategoricalAttributeFilter()
                            .attributeName(attrFinding.getAttributeName())
                            .values(Collections.singletonList(attrFinding.getAttributeValue()))
                            .type(CategoricalAttributeFilter.TypeEnum.ATTRIBUTE_FILTER)
                    )
                );
            } else if (finding instanceof MiningActivityFinding) {
                MiningActivityFinding activityFinding = (MiningActivityFinding) finding;
                caseFilters.add(
                    new FilterSetCaseFiltersInner(
                        new ActivityFilter()
                            .activity(activityFinding.getActivity())
                            .type(ActivityFilter.TypeEnum.ACTIVITY_FILTER)
                    )
                );
            }
            // other finding types add no case filter
        }
        FilterSet insightFilters = new FilterSet().caseFilters(caseFilters);
        insightFilters.eventFilters(baselineFilters.getEventFilters());
        insightFilters.followerFilters(baselineFilters.getFollowerFilters());
        return insightFilters;
    }

    /**
     * Expects at least one result row holding at least one column; an empty data or column list
     * throws IndexOutOfBoundsException instead of returning 0.
     */
    public static long getLongValue(AggregationResultV3 aggregationResult) {
        // reads the first value of the first column of the first result
        List<GroupingColumnValuesInner> values = aggregationResult.getData()
                .get(0)
                .getAggregatedDataV3()
                .getColumns()
                .get(0)
                .getValueColumn()
                .getValues();
        // A null or empty value list yields 0, and BigDecimal.longValue drops any fraction, so
        // 12.9 becomes 12.
        return CollectionUtils.isEmpty(values) ? 0 : values.get(0).getBigDecimal().longValue();
    }
}
