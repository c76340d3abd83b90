/*
 * Builds attribute summaries for a process-mining log by sending batched aggregation requests
 * through the client service and reshaping the results. Categorical attributes are grouped by
 * value, with a frequency and a mean-duration metric per value. Values counted fewer than ten
 * times are dropped, and the rest are ordered by count. Each numeric case attribute gets one
 * ungrouped request with a minimum and a maximum metric, and the result is reduced to a
 * name/min/max map. Both paths take attribute names from the injected field functions, convert the
 * filter group into a FilterSet, and fetch a credential from the factory before their single
 * batched call. The numeric path pairs results with attribute names by position.
 */
package com.torneno.processHq.copilot;

import com.torneno.copilot.generation.CopilotPromptAttributeValues;
import com.torneno.miningdatasync.data.MiningProcessField;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.processHq.dtoConverters.ProcessMiningFilterGroupConverter;
import com.torneno.processHq.function.businessProcess.GetCategoricalAttributeFieldsFunction;
import com.torneno.processHq.function.businessProcess.GetNumericCaseAttributeFieldsFunction;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processminingclient.ProcessMiningCredential;
import com.torneno.processminingclient.error.ProcessMiningClientException;
import com.torneno.processminingclient.generated.model.AggregatedDataV3ColumnsInner;
import com.torneno.processminingclient.generated.model.AggregationFunction;
import com.torneno.processminingclient.generated.model.AggregationOptionsV3;
import com.torneno.processminingclient.generated.model.AggregationOptionsV3HistogramOptions;
import com.torneno.processminingclient.generated.model.AggregationRequestV3;
import com.torneno.processminingclient.generated.model.AggregationRequestV3Grouping;
import com.torneno.processminingclient.generated.model.AggregationRequestV3MetricsInner;
import com.torneno.processminingclient.generated.model.AggregationRequestV3ValuesFrom;
import com.torneno.processminingclient.generated.model.AggregationResultV3;
import com.torneno.processminingclient.generated.model.AttributeBinning;
import com.torneno.processminingclient.generated.model.AttributeValueMetric;
import com.torneno.processminingclient.generated.model.DurationMetric;
import com.torneno.processminingclient.generated.model.DurationMetricAggregationFunction;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.generated.model.FrequencyMetric;
import com.torneno.processminingclient.generated.model.GroupingColumnValuesInner;
import com.torneno.processminingclient.generated.model.Pagination;
import com.torneno.processminingclient.generated.model.ValueColumn;
import com.torneno.processminingclient.generated.model.ValuesFromSimpleV3;
import com.torneno.processminingclient.service.ProcessMiningClientService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.IntStream;

public class ProcessMiningAttributeHelper {

    /**
     * Used both as maxAmountAttributes and as the page size of the one page requested, so a single
     * page is expected to hold every grouped value up to this count.
     */
    public static final int MAX_ATTRIBUTES_VALUE = 150_000;

    /**
     * Only this first page is ever requested; with the page limit set to MAX_ATTRIBUTES_VALUE,
     * values beyond that count are not fetched.
     */
    private static final int DEFAULT_PAGE = 0;

    /**
     * Inclusive threshold on a value's frequency count: a value counted 9 times is dropped, one
     * counted 10 times is kept.
     */
    private static final int MIN_ATTRIBUTE_VALUE_FREQUENCY = 10;

    private final ProcessMiningClientService processMiningClientService;
    private final ProcessMiningCredentialFactory processMiningCredentialsFactory;
    private final GetCategoricalAttributeFieldsFunction getCategoricalAttributeFieldsFunction;
    private final GetNumericCaseAttributeFieldsFunction getNumericCaseAttributeFieldsFunction;

    public ProcessMiningAttributeHelper(
            ProcessMiningClientService processMiningClientService,
            ProcessMiningCredentialFactory processMiningCredentialsFactory,
            GetCategoricalAttributeFieldsFunction getCategoricalAttributeFieldsFunction,
            GetNumericCaseAttributeFieldsFunction getNumericCaseAttributeFieldsFunction) {
        this.processMiningClientService = processMiningClientService;
        this.processMiningCredentialsFactory = processMiningCredentialsFactory;
        this.getCategoricalAttributeFieldsFunction = getCategoricalAttributeFieldsFunction;
        this.getNumericCaseAttributeFieldsFunction = getNumericCaseAttributeFieldsFunction;
    }

    /**
     * Returns an entry only for categorical attributes that keep at least one value after the
     * frequency threshold, so the list can be shorter than the attribute list. The sort flag
     * drives both the server-side sorting order and the local re-sort. Client failures surface as
     * ProcessMiningClientException from the batched aggregation call.
     */
    public List<CopilotPromptAttributeValues> getFilteredAndSortedCategoricalAttributes(
            String logId,
            MiningFilterGroup miningFilterGroup,
            boolean isAscendingFrequencyOrder,
            boolean filterOutEventAttributes
    ) throws ProcessMiningClientException {
        // With filterOutEventAttributes set, only attributes whose provider type is CASE are
        // aggregated.
        List<String> categoricalAttributes = getCategoricalAttributeNames(logId, filterOutEventAttributes);

        // One FilterSet instance is built once and shared by every per-attribute request below.
        FilterSet baselineFilters = ProcessMiningFilterGroupConverter.convertFilterGroupToFilterSetWithNullCheck(miningFilterGroup);

        // Frequency is listed before mean duration. The mapping below reads the value column at
        // index 1 and treats it as the per-value counts.
        List<AggregationRequestV3MetricsInner> metrics = Arrays.asList(
                new AggregationRequestV3MetricsInner(new FrequencyMetric().type(FrequencyMetric.TypeEnum.FREQUENCY)),
                new AggregationRequestV3MetricsInner(new DurationMetric().type(DurationMetric.TypeEnum.DURATION).aggregationFunction(new DurationMetricAggregationFunction(AggregationFunction.MEAN))));

        // Values are drawn from all cases here, unlike the numeric path, which uses all events.
        AggregationRequestV3ValuesFrom valuesFrom = new AggregationRequestV3ValuesFrom(new ValuesFromSimpleV3().type(ValuesFromSimpleV3.TypeEnum.ALL_CASES));

        // One request per attribute, each grouped by that attribute's values; the metrics, value
        // source and filters are shared objects across all requests.
        List<AggregationRequestV3> requests = categoricalAttributes
                .stream()
                .map(attribute -> new AggregationRequestV3()
                        .metrics(metrics)
                        .valuesFrom(valuesFrom)
                        .filters(baselineFilters)
                        .options(new AggregationOptionsV3()
                                .maxAmountAttributes(MAX_ATTRIBUTES_VALUE)
                                .sortingOrder(isAscendingFrequencyOrder ? AggregationOptionsV3.SortingOrderEnum.ASCENDING : AggregationOptionsV3.SortingOrderEnum.DESCENDING)
                                .paging(new Pagination().page(DEFAULT_PAGE).pageLimit(MAX_ATTRIBUTES_VALUE))
                                .histogramOptions(new AggregationOptionsV3HistogramOptions())
                        )
                        .grouping(new AggregationRequestV3Grouping(new AttributeBinning()
                                .type(AttributeBinning.TypeEnum.BY_ATTRIBUTE)
                                .attribute(attribute)))
                )
                .toList();

        ProcessMiningCredential credentials = processMiningCredentialsFactory.getProcessMiningCredential();
        // All attributes go in one batched call, so a single client failure fails the whole
        // method.
        List<AggregationResultV3> aggregatedDataResult = processMiningClientService.aggregateDataV3(credentials, logId, requests);

        return aggregatedDataResult
                .stream()
                .map(result -> {
                    // Column 0 of the first data entry is read as the grouping column, giving the
                    // attribute name and its distinct values.
                    AggregatedDataV3ColumnsInner groupingCol = result
                            .getData()
                            .get(0)
                            .getAggregatedDataV3()
                            .getColumns()
                            .get(0);
                    String attributeName = groupingCol.getGroupingColumn().getAttribute();
                    // Values and counts are parallel lists: index i of each describes the same
                    // attribute value.
                    List<String> attributeValues = groupingCol.getGroupingColumn().getValues().stream().map(GroupingColumnValuesInner::getString).toList();

                    AggregatedDataV3ColumnsInner valueCol = result
                            .getData()
                            .get(0)
                            .getAggregatedDataV3()
                            .getColumns()
                            .get(1);
                    // BigDecimal.longValue truncates any fractional part, so a count of 10.7
                    // becomes 10 before the threshold check.
                    List<Long> attributeValueCounts = valueCol.getValueColumn().getValues().stream().map(groupingColumnValuesInner -> groupingColumnValuesInner.getBigDecimal().longValue()).toList();

                    // Filter out attribute values which have a low occurrence count and re-sort the rest by count
                    List<String> filteredValues = IntStream.range(0, attributeValues.size())
                            .filter(i -> attributeValueCounts.get(i) >= MIN_ATTRIBUTE_VALUE_FREQUENCY)
                            .boxed()
                            .sorted(isAscendingFrequencyOrder
                                    ? Comparator.comparing(attributeValueCounts::get)
                                    : Comparator.comparing(attributeValueCounts::get).reversed())
                            .map(attributeValues::get)
                            .toList();
                    // Example: values [A, B, C] with counts [25, 4, 12] drop B. Descending order
                    // gives [A, C], and ascending gives [C, A]. Values with equal counts keep the
                    // order the server returned.
                    if (!filteredValues.isEmpty()) {
                        return new CopilotPromptAttributeValues(attributeName, filteredValues);
                    }

                    // A null marks an attribute with no surviving values; the filter after the map
                    // removes it.
                    return null;
                })
                .filter(Objects::nonNull)
                .toList();
    }

    /**
     * Returns the mining-side names (getNameInMining) of the log's categorical fields. When
     * filterOutEventAttributes is false, every field passes. When it is true, only fields whose
     * provider type is CASE remain.
     */
    public List<String> getCategoricalAttributeNames(
            String logId,
            boolean filterOutEventAttributes
    ) {
        return getCategoricalAttributeFieldsFunction
                .getCategoricalAttributeFields(logId)
                .stream()
                .filter(miningProcessField -> !filterOutEventAttributes || miningProcessField.getMiningProcessProvider().getProviderType() == MiningProcessProvider.MiningProcessProviderType.CASE)
                .map(MiningProcessField::getNameInMining)
                .toList();
    }

    /**
     * Returns one map per numeric case attribute, in the order the field function lists them, each
     * with keys name, min and max. Client failures surface as ProcessMiningClientException.
     */
    public List<Map<String, Object>> getNumericAttributes(String logId, MiningFilterGroup miningFilterGroup) throws ProcessMiningClientException {
        List<String> numericAttributes = getNumericCaseAttributeFieldsFunction
                .getNumericCaseAttributeFields(logId)
                .stream()
                .map(MiningProcessField::getNameInMining).toList();

        // Min and max are taken over all events rather than all cases.
        AggregationRequestV3ValuesFrom valuesFrom = new AggregationRequestV3ValuesFrom(new ValuesFromSimpleV3().type(ValuesFromSimpleV3.TypeEnum.ALL_EVENTS));

        List<AggregationRequestV3> requests = new ArrayList<>();

        for (String numericAttribute : numericAttributes) {
            List<AggregationRequestV3MetricsInner> metrics = constructMinAndMaxMetricsForNumericAttribute(numericAttribute);
            // The filter group is converted again for each attribute instead of once outside the
            // loop.
            FilterSet baselineFilters = ProcessMiningFilterGroupConverter.convertFilterGroupToFilterSetWithNullCheck(miningFilterGroup);
            // No grouping is set, so each request yields a single aggregate over the filtered log.
            AggregationRequestV3 singleAttributeRequest = constructSingleAttributeAggregationRequest(metrics, valuesFrom, baselineFilters);
            requests.add(singleAttributeRequest);
        }

        ProcessMiningCredential credentials = processMiningCredentialsFactory.getProcessMiningCredential();
        // One batched call covers all numeric attributes; the results are matched back by index
        // below.
        List<AggregationResultV3> aggregatedDataResult = processMiningClientService.aggregateDataV3(credentials, logId, requests);

        List<Map<String, Object>> allResultMaps = new ArrayList<>();
        // The i-th result is paired with the i-th attribute name, which relies on results coming
        // back in request order. A result list shorter than the attribute list makes get(i) throw
        // IndexOutOfBoundsException.
        for (int i = 0;  i < numericAttributes.size(); i++) {
            AggregationResultV3 individualAttributeAggregationResult = aggregatedDataResult.get(i);
            Map<String, Object> individualAttributeResultMap = getResultMapFromAggregationResult(individualAttributeAggregationResult, numericAttributes.get(i));
            allResultMaps.add(individualAttributeResultMap);
        }

        return allResultMaps;
    }

    /**
     * MIN is listed before MAX. getResultMapFromAggregationResult reads min from data entry 0 and
     * max from data entry 1, so swapping these would swap the reported bounds.
     */
    private List<AggregationRequestV3MetricsInner> constructMinAndMaxMetricsForNumericAttribute(String numericAttribute) {
        return Arrays.asList(
                new AggregationRequestV3MetricsInner(new AttributeValueMetric()
                        .type(AttributeValueMetric.TypeEnum.ATTRIBUTE)
                        .attribute(numericAttribute)
                        .aggregationFunction(new DurationMetricAggregationFunction(AggregationFunction.MIN))),
                new AggregationRequestV3MetricsInner(new AttributeValueMetric()
                        .type(AttributeValueMetric.TypeEnum.ATTRIBUTE)
                        .attribute(numericAttribute)
                        .aggregationFunction(new DurationMetricAggregationFunction(AggregationFunction.MAX))));
    }

    /**
     * Builds an ungrouped request with the same paging limits as the categorical path but no
     * sorting order.
     */
    private AggregationRequestV3 constructSingleAttributeAggregationRequest(
            List<AggregationRequestV3MetricsInner> metrics,
            AggregationRequestV3ValuesFrom valuesFrom,
            FilterSet baselineFilters) {

        return new AggregationRequestV3()
                .metrics(metrics)
                .valuesFrom(valuesFrom)
                .filters(baselineFilters)
                .options(new AggregationOptionsV3()
                        .maxAmountAttributes(MAX_ATTRIBUTES_VALUE)
                        .paging(new Pagination().page(DEFAULT_PAGE).pageLimit(MAX_ATTRIBUTES_VALUE))
                        .histogramOptions(new AggregationOptionsV3HistogramOptions())
                );
    }

    /**
     * Takes the first value of column 0 from data entry 0 as the minimum and from data entry 1 as
     * the maximum.
     */
    private Map<String, Object> getResultMapFromAggregationResult(AggregationResultV3 individualAttributeAggregationResult, String attributeName) {
        ValueColumn minValueCol = individualAttributeAggregationResult
                    .getData()
                    .get(0)
                    .getAggregatedDataV3()
                    .getColumns()
                    .get(0)
                    .getValueColumn();

        ValueColumn maxValueCol = individualAttributeAggregationResult
                .getData()
                .get(1)
                .getAggregatedDataV3()
                .getColumns()
                .get(0)
                .getValueColumn();

        // Defaults used when a value column is empty, so an attribute with no values reports min 0
        // and max 0.
        long min = 0;
        long max = 0;

        if (!minValueCol.getValues().isEmpty()) {
            // longValue truncates toward zero: 12.9 becomes 12 and -3.7 becomes -3.
            min = minValueCol.getValues().get(0).getBigDecimal().longValue();
        }
        if (!maxValueCol.getValues().isEmpty()) {
            max = maxValueCol.getValues().get(0).getBigDecimal().longValue();
        }

        // min and max are stored as boxed Long values alongside the attribute name.
        Map<String, Object> attributeMap = new HashMap<>();
        attributeMap.put("name", attributeName);
        attributeMap.put("min", min);
        attributeMap.put("max", max);

        return attributeMap;
    }

}
