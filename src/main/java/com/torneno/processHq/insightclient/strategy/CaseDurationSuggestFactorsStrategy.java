/*
 * Builds the suggest-factors request pieces for case-duration KPIs that are measured as an
 * average. `supportsKpi` picks this strategy, and the other overrides feed the shared base flow.
 * They supply the baseline and analysis filter sets from the insight, the duration metric sent to
 * the mining client, and an optional potential-savings metric. That savings metric is reported
 * only while its feature toggle is on.
 */
package com.torneno.processHq.insightclient.strategy;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiMeasureOption;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.insightclient.models.FactorType;
import com.torneno.processHq.insightclient.strategy.helpers.DiscoverImpactFactorsStrategyHelper;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.duration.MiningKpiTypeDuration;
import com.torneno.processHq.utils.savings.PotentialSavingsCalculator;
import com.torneno.processminingclient.generated.model.AggregationFunction;
import com.torneno.processminingclient.generated.model.DurationMetric;
import com.torneno.processminingclient.generated.model.DurationMetricAggregationFunction;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.generated.model.ImpactFactorData;
import com.torneno.processminingclient.generated.model.ProcessMiningKPIMetric;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningDurationKpiDto;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;

import java.util.Map;

public class CaseDurationSuggestFactorsStrategy extends SuggestFactorsStrategy {

  public CaseDurationSuggestFactorsStrategy(PotentialSavingsCalculator potentialSavingsCalculator,
      ServiceContextProvider serviceContextProvider, FeatureToggleClient featureToggleClient) {
    super(potentialSavingsCalculator, serviceContextProvider, featureToggleClient);
  }

  @Override
  public boolean supportsKpi(ProcessMiningCustomKpiDto customKpiDto) {
    // Only a duration KPI whose measure option is AVERAGE qualifies. Any other measure option, or
    // any non-duration KPI type, returns false.
    if (customKpiDto.getKpiType() instanceof ProcessMiningDurationKpiDto durationKpi) {
      return ProcessMiningCustomKpiMeasureOption.AVERAGE.equals(durationKpi.getMeasureOption());
    }
    return false;
  }

  @Override
  Map<String, Value> getAdditionalMetrics(ImpactFactorData factorData) {
    // `potentialSavings` stays null when the map is absent or lacks the key. It is still wrapped
    // when the toggle is on.
    Map<String, Double> additionalMetrics = factorData.getAdditionalMetrics();
    Double potentialSavings = null;

    if (additionalMetrics != null && additionalMetrics.get("potentialSavings") != null) {
      potentialSavings = additionalMetrics.get("potentialSavings");
    }

    // With the toggle off, an empty map is returned, so no savings metric is added at all.
    return featureToggleClient.isFeatureEnabled("ae.guided-investigation-flow.potential-reduction")
        ? Map.of("potentialSavings", Type.DOUBLE.valueOf(potentialSavings))
        : Map.of();
  }

  @Override
  FilterSet getBaselineFilters(
      MiningInsight miningInsight, ProcessMiningFilterGroup viewFilterGroup,
      FactorType factorType, MiningKpi customKpi) {
    // The baseline is derived from the insight's comparison basis and the factor type. The
    // analysis side below uses the insight's own filters, so the two sets differ only in their
    // source.
    return DiscoverImpactFactorsStrategyHelper.getFilterSetFromInsightComparisonBasis(serviceContextProvider,
        miningInsight, viewFilterGroup, factorType, false);
  }

  @Override
  FilterSet getAnalysisFilters(
      MiningInsight miningInsight, ProcessMiningFilterGroup viewFilterGroup, MiningKpi customKpi) {
    return DiscoverImpactFactorsStrategyHelper.getFilterSetFromInsightFilters(serviceContextProvider, miningInsight,
        viewFilterGroup, false);
  }

  @Override
  public ProcessMiningKPIMetric getProcessMiningKpiMetric(MiningKpi customKpi) {
    // The cast assumes the KPI type is a duration type. This holds when `supportsKpi` gated the
    // call.
    String measure = ((MiningKpiTypeDuration) customKpi.getKpiType()).getKpiMeasureOption().getText();
    // The measure text "average" is rewritten to "mean" before the enum lookup. Every other
    // measure is only lower-cased, so "Average" becomes "mean".
    if ("average".equalsIgnoreCase(measure)) {
      measure = "mean";
    }
    DurationMetricAggregationFunction durationMetricAggregationFunction =
        new DurationMetricAggregationFunction(AggregationFunction.fromValue(measure.toLowerCase()));
    DurationMetric durationMetric =
        new DurationMetric().type(DurationMetric.TypeEnum.DURATION)
            .aggregationFunction(durationMetricAggregationFunction);
    ProcessMiningKPIMetric metricObject = new ProcessMiningKPIMetric();
    // The duration metric is stored as the actual instance of the `ProcessMiningKPIMetric`
    // wrapper, which is what the request expects.
    metricObject.setActualInstance(durationMetric);
    return metricObject;
  }

}
