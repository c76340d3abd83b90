/*
 * Supplies the factor-suggestion steps for custom KPIs that count cases. Baseline and analysis
 * filters come from OccurrenceKpiHelper, using the service context provider held by the parent
 * class. The metric sent to process mining is a frequency metric built from the KPI's count type.
 * For each impact factor, the analysis case counts reported in its additional metrics are turned
 * into an occurrence rate.
 */
package com.torneno.processHq.insightclient.strategy;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiCountOption;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.insightclient.models.FactorType;
import com.torneno.processHq.insightclient.strategy.helpers.OccurrenceKpiHelper;
import com.torneno.processHq.insightclient.strategy.helpers.ProcessMiningKpiStrategyHelper;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.utils.savings.PotentialSavingsCalculator;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.generated.model.ImpactFactorData;
import com.torneno.processminingclient.generated.model.ProcessMiningKPIMetric;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.value.ProcessMiningCountKpiDto;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;

import java.util.Map;

public class CaseCountSuggestFactorsStrategy extends SuggestFactorsStrategy {

    /**
     * Keys of the factor's additional-metrics map. Both values must be present before an
     * occurrence rate is produced.
     */
    public static final String ANALYSIS_CASE_COUNT = "casesInAnalysis";
    public static final String ANALYSIS_CASES_WITH_FACTOR_COUNT = "casesWithFactorInAnalysis";

    public CaseCountSuggestFactorsStrategy(
            PotentialSavingsCalculator potentialSavingsCalculator,
            ServiceContextProvider serviceContextProvider,
            FeatureToggleClient featureToggleClient
    ) {
        super(potentialSavingsCalculator, serviceContextProvider, featureToggleClient);
    }

    @Override
    FilterSet getBaselineFilters(
            MiningInsight miningInsight,
            ProcessMiningFilterGroup viewFilterGroup,
            FactorType factorType,
            MiningKpi customKpi
    ) {
        return OccurrenceKpiHelper.getBaselineFilters(serviceContextProvider, miningInsight, viewFilterGroup, customKpi);
    }

    @Override
    FilterSet getAnalysisFilters(
            MiningInsight miningInsight,
            ProcessMiningFilterGroup viewFilterGroup,
            MiningKpi customKpi
    ) {
        return OccurrenceKpiHelper.getAnalysisFilters(serviceContextProvider, miningInsight, viewFilterGroup, customKpi);
    }

    @Override
    public ProcessMiningKPIMetric getProcessMiningKpiMetric(MiningKpi customKpi) {
        // The cast assumes the stored KPI type is a MiningKpiTypeCount; any other type throws
        // ClassCastException here.
        return ProcessMiningKpiStrategyHelper.frequencyKpiMetric((MiningKpiTypeCount) customKpi.getKpiType());
    }

    @Override
    public boolean supportsKpi(ProcessMiningCustomKpiDto kpi) {
        // Only count KPIs whose count option is CASE are accepted; other count options and
        // non-count KPI types are rejected.
        if (kpi.getKpiType() instanceof ProcessMiningCountKpiDto countKpiTypeDto) {
            return countKpiTypeDto.getCountOption() == ProcessMiningCustomKpiCountOption.CASE;
        }
        return false;
    }

    @Override
    Map<String, Value> getAdditionalMetrics(ImpactFactorData factorData) {
        Map<String, Double> additionalMetrics = factorData.getAdditionalMetrics();
        // The rate stays null when the map or either count is missing, and a null rate yields an
        // empty map rather than a zero entry.
        Double occurrenceRate = null;
        if (additionalMetrics != null
                && additionalMetrics.get(ANALYSIS_CASE_COUNT) != null
                && additionalMetrics.get(ANALYSIS_CASES_WITH_FACTOR_COUNT) != null) {
            // longValue drops any fraction. For example, 200 analysis cases with 50 having the
            // factor give 50 / 200 = 0.25.
            long analysisCaseCount = additionalMetrics.get(ANALYSIS_CASE_COUNT).longValue();
            long analysisFactorCaseCount = additionalMetrics.get(ANALYSIS_CASES_WITH_FACTOR_COUNT).longValue();
            // Avoid division by zero
            occurrenceRate = analysisCaseCount != 0 ? (double) analysisFactorCaseCount / analysisCaseCount : 0d;
        }
        // The rate is exposed under the single key occurrenceRate as a portable DOUBLE value.
        return occurrenceRate != null
                ? Map.of("occurrenceRate", Type.DOUBLE.valueOf(occurrenceRate))
                : Map.of();
    }
}
