/*
 * Abstract base for strategies that build a FactorDetails for one impact factor of a
 * process-mining KPI. Subclasses choose the KPIs they handle through supportsKpi, build the
 * impact-factor and aggregation requests, and turn aggregation results into key metrics.
 * getFactorDetails then adds impact data and, depending on the potential-reduction feature toggle,
 * either a potential reduction or findings text plus potential savings. The same toggle changes
 * what getImpactData reports as savings. Shared helpers format percentages, choose duration label
 * keys and scale impact scores into savings values.
 */
package com.torneno.processHq.insightclient.strategy;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupComparisonFunction;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.insightclient.PotentialImprovementConfig;
import com.torneno.processHq.insightclient.models.FactorDetails;
import com.torneno.processHq.insightclient.strategy.helpers.ProcessMiningKpiStrategyHelper;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.persistence.entities.savings.PotentialSavingsTimeframe;
import com.torneno.processHq.utils.savings.PotentialSavingsCalculator;
import com.torneno.processHq.utils.text.InsightFindingsTextHelper;
import com.torneno.processHq.utils.text.InsightTextHelper;
import com.torneno.processminingclient.generated.model.AggregationRequestV3;
import com.torneno.processminingclient.generated.model.AggregationResultV3;
import com.torneno.processminingclient.generated.model.DiscoverImpactFactorsRequest;
import com.torneno.processminingclient.generated.model.ImpactFactorData;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GetFactorDetailsStrategy {

  /**
   * Resource keys for the duration label; getDurationLabel returns one of the first three, chosen
   * by the comparison function.
   */
  public static final String MEDIAN_DURATION_RESOURCE_KEY = "phq.explore.analysis.keyFactors.preview.durationMedian";
  public static final String AVERAGE_DURATION_RESOURCE_KEY = "phq.explore.analysis.keyFactors.preview.durationAverage";
  public static final String DEFAULT_DURATION_RESOURCE_KEY = "phq.explore.analysis.keyFactors.preview.duration";
  public static final String VOLUME_PERCENTAGE_KEY = "phq.explore.analysis.keyFactors.volumePercentage";

  /**
   * Collaborators set once by the constructor and used directly by subclasses, which sit in the
   * same package.
   */
  final InsightTextHelper textHelper;
  final InsightFindingsTextHelper insightFindingsTextHelper;
  final PotentialSavingsCalculator potentialSavingsCalculator;
  final ServiceContextProvider serviceContextProvider;
  final FeatureToggleClient featureToggleClient;

  GetFactorDetailsStrategy(
      InsightTextHelper textHelper,
      InsightFindingsTextHelper insightFindingsTextHelper,
      PotentialSavingsCalculator potentialSavingsCalculator,
      ServiceContextProvider serviceContextProvider,
      FeatureToggleClient featureToggleClient
  ) {
    this.textHelper = textHelper;
    this.insightFindingsTextHelper = insightFindingsTextHelper;
    this.potentialSavingsCalculator = potentialSavingsCalculator;
    this.serviceContextProvider = serviceContextProvider;
    this.featureToggleClient = featureToggleClient;
  }

  /**
   * Subclasses decide from the KPI's DTO type, and optionally the finding, whether this strategy
   * should build the details.
   */
  public abstract boolean supportsKpi(ProcessMiningCustomKpiDto customKpiDto, MiningInsightFinding miningInsightFinding);

  public FactorDetails getFactorDetails(
      List<AggregationResultV3> aggregationResults,
      ImpactFactorData impactForFactor,
      MiningInsight miningInsight,
      MiningKpi customKPI,
      Double kpiValue,
      MiningInsightFinding miningInsightFinding,
      ProcessMiningFilterGroup viewFilterGroup,
      PotentialImprovementConfig potentialImprovementConfig,
      boolean insightContainsAttribute
  ) throws ScriptException {
    // Key metrics and impact data are set in both branches; the fields of the branch not taken
    // stay at the builder's defaults.
    FactorDetails.FactorDetailsBuilder builder = FactorDetails.builder();
    builder.keyMetrics(this.getKeyMetrics(aggregationResults, impactForFactor, customKPI, miningInsight, miningInsightFinding, viewFilterGroup))
        .impactData(getImpactData(impactForFactor));

    // when the potential reduction feature toggle is on, replace the findings text and potentialSavings values with potentialReduction
    if (featureToggleClient.isFeatureEnabled("ae.guided-investigation-flow.potential-reduction")) {
      builder.potentialReduction(getPotentialReduction(customKPI, kpiValue, impactForFactor.getImpactScore()));
    } else {
      // getFindingsText also writes snapshot count and impact onto miningInsightFinding, so the
      // caller's finding changes in this branch.
      builder.findingsText(getFindingsText(miningInsight, customKPI, miningInsightFinding, impactForFactor, potentialImprovementConfig))
          .potentialSavings(getPotentialSavings(impactForFactor, customKPI, miningInsight, miningInsightFinding, potentialImprovementConfig, insightContainsAttribute));
    }


    return builder.build();
  }

  public abstract DiscoverImpactFactorsRequest getDiscoverImpactFactorsRequest(
      MiningInsightFinding miningInsightFinding,
      MiningKpi customKpi,
      MiningInsight miningInsight,
      ProcessMiningFilterGroup viewFilterGroup,
      PotentialImprovementConfig potentialImprovementConfig
  );

  public abstract List<AggregationRequestV3> getAggregationRequests(
      MiningInsightFinding miningInsightFinding,
      MiningKpi customKpi,
      MiningInsight miningInsight,
      ProcessMiningFilterGroup viewFilterGroup);

  /**
   * Returns metric lists keyed by section name; subclasses choose both the keys and the order of
   * metrics in each list.
   */
  abstract Map<String, List<FactorDetails.KeyMetric>> getKeyMetrics(
      List<AggregationResultV3> aggregationResults,
      ImpactFactorData impactForFactor,
      MiningKpi customKPI,
      MiningInsight miningInsight,
      MiningInsightFinding miningInsightFinding,
      ProcessMiningFilterGroup viewFilterGroup
  );

  /**
   * Builds the full findings text list with the current finding included and returns the entry at
   * its position. This works only if orderIndex is 1-based and the stored findings fill the other
   * indexes. For example, stored findings with indexes 1 and 3 plus this finding at 2 sort to [1,
   * 2, 3], and index 2 - 1 = 1 picks this finding's text. An orderIndex larger than the list size
   * throws IndexOutOfBoundsException.
   */
  public String getFindingsText(
      MiningInsight miningInsight,
      MiningKpi customKPI,
      MiningInsightFinding miningInsightFinding,
      ImpactFactorData impactFactorData,
      PotentialImprovementConfig potentialImprovementConfig
  ) {
    // use the stored findings text list as a base, but add new findings using the impactFactorData response values
    List<MiningInsightFinding> initialFindings = new ArrayList<>(miningInsight.getInsightFindings());
    miningInsightFinding.setSnapshotCount(impactFactorData.getCount());
    // The impact score is truncated to a whole number, for example 12.9 becomes 12.
    miningInsightFinding.setSnapshotImpact(impactFactorData.getImpactScore().longValue());
    initialFindings.add(miningInsightFinding);
    // sort initial findings by the orderIndex to get final list of findings
    List<MiningInsightFinding> sortedFindings = initialFindings.stream().sorted(Comparator.comparing(MiningInsightFinding::getOrderIndex)).toList();
    List<String> findingsText = this.insightFindingsTextHelper.buildInsightFindingsTextList(customKPI, sortedFindings,
        potentialImprovementConfig, true);

    // The text list is assumed to follow sortedFindings one to one, so orderIndex - 1 gives this
    // finding's entry.
    return findingsText.get(miningInsightFinding.getOrderIndex() - 1);
  }

  String convertNoValueString(String attributeValue) {
    // Returns null for the helper's empty placeholder text and returns any other value unchanged;
    // a null input also returns null because equals(null) is false.
    return this.textHelper.getEmptyPlaceholderValue().equals(attributeValue) ? null : attributeValue;
  }

  abstract FactorDetails.PotentialReduction getPotentialReduction(MiningKpi customKPI, Double kpiValue, Double impactScore);

  abstract FactorDetails.PotentialSavings getPotentialSavings(
      ImpactFactorData impactForFactor,
      MiningKpi customKPI,
      MiningInsight miningInsight,
      MiningInsightFinding miningInsightFinding,
      PotentialImprovementConfig potentialImprovementConfig,
      boolean insightContainsAttribute) throws ScriptException;

  /**
   * Without the toggle, potential savings is the impact score as text. With the toggle, it is the
   * "potentialSavings" additional metric truncated to a long, for example 1534.7 becomes "1534". A
   * missing map or key gives null. A missing map is treated as empty.
   */
  FactorDetails.ImpactData getImpactData(ImpactFactorData impactForFactor) {
    String potentialSavings = impactForFactor.getImpactScore().toString();
    if (featureToggleClient.isFeatureEnabled("ae.guided-investigation-flow.potential-reduction")) {
      Map<String, Double> additionalMetrics = impactForFactor.getAdditionalMetrics() == null ?
          new HashMap<>() :
          impactForFactor.getAdditionalMetrics();
      Double potentialSavingsValue = additionalMetrics.getOrDefault("potentialSavings", null);
      potentialSavings = potentialSavingsValue == null ? null : String.valueOf(potentialSavingsValue.longValue());
    }

    // The first field always holds the raw impact score, so under the toggle it can differ from
    // the savings field.
    return new FactorDetails.ImpactData(impactForFactor.getImpactScore().toString(),
        potentialSavings,
        impactForFactor.getCount().toString(),
        impactForFactor.getMetric().toString()
    );
  }

  String i18nPercentage(Long dividend, Long divisor, int decimalPlaces, InsightTextHelper.PercentageFormatOption percentageFormatOption) {
    return this.textHelper.formatPercentage(dividend, divisor, decimalPlaces, percentageFormatOption);
  }

  String getDurationLabel(ProcessMiningFilterGroupComparisonFunction compareToFunction) {
    // AVERAGE and MEDIAN get their own keys; every other comparison function falls back to the
    // generic duration key.
    return switch (compareToFunction) {
      case AVERAGE -> AVERAGE_DURATION_RESOURCE_KEY;
      case MEDIAN -> MEDIAN_DURATION_RESOURCE_KEY;
      default -> DEFAULT_DURATION_RESOURCE_KEY;
    };
  }

  /**
   * Savings = impact score × normalization factor for the configured timeframe and length ×
   * scaling factor. When the helper reports the configured scaling factor as invalid,
   * defaultScalingFactor is used in its place. For example, score 100, normalization 2 and scaling
   * 0.5 give 100.
   */
  double getPotentialSavingsValue(ImpactFactorData factorData, PotentialImprovementConfig improvementConfig, double defaultScalingFactor) {
    PotentialSavingsTimeframe timeFrame = improvementConfig.timeFrame();
    double normalizationLengthMs = improvementConfig.normalizationLengthMs();
    double normalizationFactor = potentialSavingsCalculator.getNormalizationFactor(timeFrame, normalizationLengthMs);
    double impactScore = factorData.getImpactScore();
    return impactScore * normalizationFactor * (ProcessMiningKpiStrategyHelper.hasInvalidScalingFactor(improvementConfig) ?
        defaultScalingFactor :
        improvementConfig.scalingFactor().doubleValue());
  }
}
