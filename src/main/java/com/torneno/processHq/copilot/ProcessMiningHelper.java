/*
 * Wraps the process-mining lookups this package needs: resolving a log ID to its MiningProcess,
 * ranking activities by case count through model discovery, and computing a mean or median case
 * duration for a scope's filter group. Each client call first converts the filter group into a
 * FilterSet and fetches a credential from the factory. The insight variant delegates to the scope
 * variant and always requests the mean.
 */
package com.torneno.processHq.copilot;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.processHq.dtoConverters.ProcessMiningFilterGroupConverter;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.ProcessMiningFilterGroupComparisonFunctionType;
import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processminingclient.ProcessMiningCredential;
import com.torneno.processminingclient.error.ProcessMiningClientException;
import com.torneno.processminingclient.generated.model.ActivityPerformance;
import com.torneno.processminingclient.generated.model.AggregationFunction;
import com.torneno.processminingclient.generated.model.AggregationRequestV3;
import com.torneno.processminingclient.generated.model.AggregationRequestV3MetricsInner;
import com.torneno.processminingclient.generated.model.AggregationRequestV3ValuesFrom;
import com.torneno.processminingclient.generated.model.AggregationResultV3;
import com.torneno.processminingclient.generated.model.DurationMetric;
import com.torneno.processminingclient.generated.model.DurationMetricAggregationFunction;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.generated.model.ModelDiscoveryRequest;
import com.torneno.processminingclient.generated.model.ModelDiscoveryResult;
import com.torneno.processminingclient.generated.model.ValuesFromSimpleV3;
import com.torneno.processminingclient.service.ProcessMiningClientService;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ProcessMiningHelper {
    /**
     * Edge threshold sent with every model discovery request built here.
     */
    public static final double DEFAULT_EDGE_THRESHOLD = 1.0;

    private final MiningProcessService miningProcessService;
    private final ProcessMiningClientService processMiningClientService;
    private final ProcessMiningCredentialFactory processMiningCredentialsFactory;

    public ProcessMiningHelper(
            MiningProcessService miningProcessService,
            ProcessMiningClientService processMiningClientService,
            ProcessMiningCredentialFactory processMiningCredentialsFactory) {
        this.miningProcessService = miningProcessService;
        this.processMiningClientService = processMiningClientService;
        this.processMiningCredentialsFactory = processMiningCredentialsFactory;
    }

    /**
     * Delegates directly to the mining process service; InsufficientPrivilegesException from that
     * service propagates unchanged.
     */
    public MiningProcess getMiningProcessByLogId(String logId) throws InsufficientPrivilegesException {
        return miningProcessService.getByLogId(logId);
    }

    // Returns the activities matching the mining filter group, sorted by case count in descending order
    public List<String> getSortedActivities(String logId, MiningFilterGroup miningFilterGroup) throws ProcessMiningClientException {
        // The null-checking converter is used for the optional filter group.
        FilterSet baselineFilters = ProcessMiningFilterGroupConverter.convertFilterGroupToFilterSetWithNullCheck(miningFilterGroup);
        ProcessMiningCredential credential = processMiningCredentialsFactory.getProcessMiningCredential();

        // Model rendering is switched off; only the activity performance statistics of the result
        // are used.
        ModelDiscoveryRequest miningRequest = new ModelDiscoveryRequest()
                .filters(baselineFilters)
                .renderDiscoveredModel(false)
                .edgeThreshold(DEFAULT_EDGE_THRESHOLD);

        ModelDiscoveryResult discoveryResult = processMiningClientService.discoverModelV3(credential, logId, miningRequest);

        // Entries are sorted by case count, highest first, and only the activity names are kept.
        // For example, {A: 5, B: 12, C: 7} gives [B, C, A]. Equal counts keep the returned map's
        // iteration order.
        return discoveryResult.getActivityPerformanceStatistics()
                .entrySet()
                .stream()
                .sorted(Map.Entry.<String, ActivityPerformance>comparingByValue(Comparator.comparingLong(ActivityPerformance::getCaseCount)).reversed())
                .map(Map.Entry::getKey)
                .toList();
    }

    /**
     * Uses the scope of the insight's KPI and always asks for the mean.
     */
    public BigDecimal getAverageInsightCaseDuration(MiningInsight miningInsight) throws ProcessMiningClientException {
        return getAverageInvestigationCaseDuration(miningInsight.getMiningKpi().getMiningScope(), ProcessMiningFilterGroupComparisonFunctionType.AVERAGE);
    }

    /**
     * AVERAGE selects MEAN, and any other comparison type selects MEDIAN. The request has no
     * grouping, so the service returns a single duration over all matching cases.
     */
    public BigDecimal getAverageInvestigationCaseDuration(MiningScope miningScope, ProcessMiningFilterGroupComparisonFunctionType compareTo) throws ProcessMiningClientException {
        AggregationRequestV3 aggregationRequestV3 = new AggregationRequestV3();

        AggregationRequestV3ValuesFrom valuesFrom = new AggregationRequestV3ValuesFrom();
        // Durations are taken over all cases that pass the scope's filters.
        valuesFrom.setActualInstance(new ValuesFromSimpleV3().type(ValuesFromSimpleV3.TypeEnum.ALL_CASES));

        AggregationFunction aggregationFunction = (compareTo == ProcessMiningFilterGroupComparisonFunctionType.AVERAGE)
                ? AggregationFunction.MEAN : AggregationFunction.MEDIAN;

        DurationMetric durationMetric = new DurationMetric()
                .type(DurationMetric.TypeEnum.DURATION)
                .aggregationFunction(new DurationMetricAggregationFunction(aggregationFunction));

        AggregationRequestV3MetricsInner metric = new AggregationRequestV3MetricsInner();
        metric.setActualInstance(durationMetric);

        MiningFilterGroup miningFilterGroup = miningScope.getMiningFilterGroup();
        // The scope's filter group is converted with the plain converter, not the null-checking
        // one used in getSortedActivities.
        FilterSet filterSet = ProcessMiningFilterGroupConverter.convertFilterGroupToFilterSet(miningFilterGroup);

        aggregationRequestV3.valuesFrom(valuesFrom)
                .metrics(Collections.singletonList(metric))
                .filters(filterSet);

        ProcessMiningCredential credentials = processMiningCredentialsFactory.getProcessMiningCredential();

        // The log ID comes from the scope's mining process, not from a parameter.
        List<AggregationResultV3> aggregationResults = processMiningClientService.aggregateDataV3(credentials, miningScope.getMiningProcess().getLogId(), Collections.singletonList(aggregationRequestV3));

        // Returns the first value of the first column of the first data entry, unrounded. An empty
        // list at any of these levels makes get(0) throw IndexOutOfBoundsException.
        return aggregationResults.get(0).getData().get(0).getAggregatedDataV3().getColumns().get(0).getValueColumn().getValues().get(0).getBigDecimal();
    }
}
