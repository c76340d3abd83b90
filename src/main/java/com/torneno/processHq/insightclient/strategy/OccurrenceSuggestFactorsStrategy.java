/*
 * Suggest-factors strategy for count KPIs that count occurrences instead of cases. Baseline and
 * analysis filters come from OccurrenceKpiHelper, and the KPI maps to a frequency metric. Counts
 * are read from the impact data's additional metrics: getCount prefers the occurrences-with-factor
 * value, and getAdditionalMetrics divides that count by the analysis occurrence total to give an
 * occurrence rate.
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

public class OccurrenceSuggestFactorsStrategy extends SuggestFactorsStrategy {

  /**
   * Key under which getAdditionalMetrics reports the rate, and key of the occurrence total it
   * reads from the impact data.
   */
  public static final String OCCURRENCE_RATE_METRIC_NAME = "occurrenceRate";
  public static final String ANALYSIS_OCCURRENCE_COUNT = "occurrencesInAnalysis";

  public OccurrenceSuggestFactorsStrategy(
      PotentialSavingsCalculator potentialSavingsCalculator,
      ServiceContextProvider serviceContextProvider,
      FeatureToggleClient featureToggleClient
  ) {
    super(potentialSavingsCalculator, serviceContextProvider, featureToggleClient);
  }

  /**
   * factorType is not used; the baseline depends only on the insight, view filters and KPI.
   */
  @Override
  FilterSet getBaselineFilters(
      MiningInsight miningInsight,
      ProcessMiningFilterGroup viewFilterGroup,
      FactorType factorType,
      MiningKpi customKpi
  ) {
    return OccurrenceKpiHelper.getBaselineFilters(this.serviceContextProvider, miningInsight, viewFilterGroup, customKpi);
  }

  @Override
  FilterSet getAnalysisFilters(MiningInsight miningInsight, ProcessMiningFilterGroup viewFilterGroup, MiningKpi customKpi) {
    return OccurrenceKpiHelper.getAnalysisFilters(this.serviceContextProvider, miningInsight, viewFilterGroup, customKpi);
  }

  @Override
  public ProcessMiningKPIMetric getProcessMiningKpiMetric(MiningKpi customKpi) {
    // The cast requires the KPI's type to be a MiningKpiTypeCount; any other type throws
    // ClassCastException.
    return ProcessMiningKpiStrategyHelper.frequencyKpiMetric((MiningKpiTypeCount) customKpi.getKpiType());
  }

  @Override
  public boolean supportsKpi(ProcessMiningCustomKpiDto kpi) {
    if (kpi.getKpiType() instanceof ProcessMiningCountKpiDto countkpiTypeDto) {
      return countkpiTypeDto.getCountOption() == ProcessMiningCustomKpiCountOption.OCCURRENCE;
    }
    return false;
  }

  @Override
  Map<String, Value> getAdditionalMetrics(ImpactFactorData factorData) {
    Map<String, Double> additionalMetrics = factorData.getAdditionalMetrics();
    Double occurrenceRate = null;
    if (additionalMetrics != null && additionalMetrics.get(ANALYSIS_OCCURRENCE_COUNT) != null) {
      // The total arrives as a Double and is truncated to a long before dividing.
      long analysisOccurrenceCount = additionalMetrics.get(ANALYSIS_OCCURRENCE_COUNT).longValue();
      occurrenceRate = analysisOccurrenceCount != 0 ?
          (double) this.getCount(factorData) / analysisOccurrenceCount :
          0d;
    }

    return occurrenceRate != null ? Map.of(OCCURRENCE_RATE_METRIC_NAME, Type.DOUBLE.valueOf(occurrenceRate)) : Map.of();
  }

  @Override
  public Long getCount(ImpactFactorData factorData) {
    Map<String, Double> additionalMetrics = factorData.getAdditionalMetrics();
    if (additionalMetrics != null && additionalMetrics.get("occurrencesWithFactorInAnalysis") != null) {
      return additionalMetrics.get("occurrencesWithFactorInAnalysis").longValue();
    } else {
      return factorData.getCount();
    }
  }
}
