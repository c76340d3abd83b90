/*
 * Supplies the factor-detail logic shared by strategies for case-duration KPIs measured as an
 * average, and leaves the choice of finding types to subclasses through supportsFinding.
 * getDiscoverImpactFactorsRequest builds the impact-factor discovery call. It combines the
 * duration metric, values scoped to the finding's factor type, baseline filters from the insight's
 * comparison basis, and analysis filters from the insight's own filters. Two results then become
 * display text. getPotentialReduction renders a from/to duration pair, and getPotentialSavings
 * turns an inherited savings value into text that lists the insight's findings together with the
 * current one.
 */
package com.torneno.processHq.insightclient.strategy;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiMeasureOption;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.insightclient.PotentialImprovementConfig;
import com.torneno.processHq.insightclient.models.FactorDetails;
import com.torneno.processHq.insightclient.strategy.helpers.DiscoverImpactFactorsStrategyHelper;
import com.torneno.processHq.insightclient.strategy.helpers.MiningInsightFindingHelper;
import com.torneno.processHq.insightclient.strategy.helpers.ProcessMiningKpiStrategyHelper;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.duration.MiningKpiTypeDuration;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.utils.MillisToTextConverterUtils;
import com.torneno.processHq.utils.MillisToUnitOfTimeConverterUtils;
import com.torneno.processHq.utils.savings.PotentialSavingsCalculator;
import com.torneno.processHq.utils.text.InsightFindingsTextHelper;
import com.torneno.processHq.utils.text.InsightPotentialSavingsTextHelper;
import com.torneno.processHq.utils.text.InsightTextHelper;
import com.torneno.processminingclient.generated.model.DiscoverImpactFactorsRequest;
import com.torneno.processminingclient.generated.model.ImpactFactorData;
import com.torneno.processminingclient.generated.model.ProcessMiningKPI;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningDurationKpiDto;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class CaseDurationGetFactorDetailsStrategy extends GetFactorDetailsStrategy {

  public static final String OCCURRENCE_COUNT_RESOURCE_KEY = "phq.explore.analysis.keyMetric.investigationLevel.occurrences";
  public static final String CASE_COUNT_RESOURCE_KEY = "phq.explore.analysis.keyMetric.investigationLevel.cases";
  public static final String POTENTIAL_REDUCTION_RESOURCE_KEY = "phq.potentialReduction.duration";
  /**
   * Appended to a resource key to select singular wording when a count is exactly 1; subclasses
   * use it for their labels.
   */
  public static final String SINGULAR_COUNT_SUFFIX_KEY = ".singular";
  private final InsightPotentialSavingsTextHelper insightPotentialSavingsTextHelper;
  private final MillisToUnitOfTimeConverterUtils millisToUnitOfTimeConverterUtils;
  /**
   * Package-private so that subclasses in the same package can format millisecond durations for
   * their key metrics.
   */
  final MillisToTextConverterUtils millisToTextConverterUtils;

  /**
   * The same client also goes to the superclass. This copy feeds the values-from lookup in
   * getDiscoverImpactFactorsRequest.
   */
  protected final FeatureToggleClient featureToggleClient;

  CaseDurationGetFactorDetailsStrategy(
          InsightTextHelper textHelper,
          InsightFindingsTextHelper insightFindingsTextHelper,
          PotentialSavingsCalculator potentialSavingsCalculator,
          InsightPotentialSavingsTextHelper insightPotentialSavingsTextHelper,
          MillisToUnitOfTimeConverterUtils millisToUnitOfTimeConverterUtils,
          MillisToTextConverterUtils millisToTextConverterUtils,
          ServiceContextProvider serviceContextProvider,
          FeatureToggleClient featureToggleClient) {
    super(
            textHelper, insightFindingsTextHelper, potentialSavingsCalculator, serviceContextProvider, featureToggleClient);
    this.insightPotentialSavingsTextHelper = insightPotentialSavingsTextHelper;
    this.millisToUnitOfTimeConverterUtils = millisToUnitOfTimeConverterUtils;
    this.millisToTextConverterUtils = millisToTextConverterUtils;
    this.featureToggleClient = featureToggleClient;
  }

  /**
   * Subclass hook that decides which finding types the strategy handles; supportsKpi consults it
   * only after the KPI check passes.
   */
  abstract boolean supportsFinding(MiningInsightFinding miningInsightFinding);

  @Override
  public boolean supportsKpi(ProcessMiningCustomKpiDto customKpiDto, MiningInsightFinding miningInsightFinding) {
    // Only duration KPIs qualify; any other KPI type returns false without asking supportsFinding.
    if (customKpiDto.getKpiType() instanceof ProcessMiningDurationKpiDto durationKpi) {
      return ProcessMiningCustomKpiMeasureOption.AVERAGE.equals(durationKpi.getMeasureOption()) &&
              supportsFinding(miningInsightFinding);
    }
    return false;
  }

  @Override
  public DiscoverImpactFactorsRequest getDiscoverImpactFactorsRequest(
          MiningInsightFinding miningInsightFinding, MiningKpi customKpi, MiningInsight miningInsight,
          ProcessMiningFilterGroup viewFilterGroup,
          PotentialImprovementConfig improvementConfig) {
    return new DiscoverImpactFactorsRequest()
            .kpi(new ProcessMiningKPI()
                    .metric(ProcessMiningKpiStrategyHelper.caseDurationKpiMetric((MiningKpiTypeDuration) customKpi.getKpiType()))
                    .valuesFrom(ProcessMiningKpiStrategyHelper.getProcessMiningKPIValuesFrom(
                            customKpi,
                            miningInsight,
                            List.of(MiningInsightFindingHelper.factorTypeForFinding(miningInsightFinding)),
                            featureToggleClient)))
            .factorTypes(MiningInsightFindingHelper.impactFactorTypesForFinding(miningInsightFinding))
            .baselineFilters(DiscoverImpactFactorsStrategyHelper.getFilterSetFromInsightComparisonBasis(
                    serviceContextProvider,
                    miningInsight,
                    viewFilterGroup,
                    MiningInsightFindingHelper.factorTypeForFinding(miningInsightFinding),
                    false))
            .analysisFilters(DiscoverImpactFactorsStrategyHelper.getFilterSetFromInsightFilters(serviceContextProvider, miningInsight, viewFilterGroup, false))
            .options(DiscoverImpactFactorsStrategyHelper.getDiscoverImpactFactorsOptions(DiscoverImpactFactorsStrategyHelper.PAGE_LIMIT_MAX, improvementConfig));
  }

  @Override
  FactorDetails.PotentialReduction getPotentialReduction(MiningKpi miningKpi, Double baselineKpiValue, Double potentialReduction) {
    // The baseline is treated as milliseconds and truncated by longValue. A null baseline would
    // fail on unboxing.
    final String fromValue = millisToTextConverterUtils.formatDurationDisplay(baselineKpiValue.longValue(), null);
    // Example: a baseline of 3,600,000 ms and a reduction of 900,000 ms give a to-value of
    // 2,700,000 ms. The cast on the next line drops any fractional milliseconds.
    final double toValueMillis = baselineKpiValue - potentialReduction;
    final String toValue = millisToTextConverterUtils.formatDurationDisplay((long) toValueMillis, null);
    final String reductionText = textHelper.getPhqResource(POTENTIAL_REDUCTION_RESOURCE_KEY, miningKpi.getName(), fromValue, toValue);
    // The stored reduction keeps the unrounded double; only the text uses truncated values.
    return new FactorDetails.PotentialReduction(potentialReduction, reductionText);
  }

  @Override
  FactorDetails.PotentialSavings getPotentialSavings(
          ImpactFactorData factorData,
          MiningKpi miningKpi,
          MiningInsight miningInsight,
          MiningInsightFinding finding,
          PotentialImprovementConfig improvementConfig,
          boolean insightContainsAttribute)
          throws ScriptException {
    // The default factor depends on the impact factor and on whether the insight has an attribute.
    // It is the fallback whenever the configured scaling factor is invalid.
    final double defaultScalingFactor = potentialSavingsCalculator.getDefaultScalingFactor(factorData.getImpactFactor(), insightContainsAttribute);
    final double improvementPotential = getPotentialSavingsValue(factorData, improvementConfig, defaultScalingFactor);
    // The text receives the savings truncated to whole milliseconds, while the returned object
    // keeps the double.
    final String improvementPotentialText =
            getPotentialSavingsText(miningKpi, miningInsight, finding, improvementConfig, (long) improvementPotential, defaultScalingFactor);
    return new FactorDetails.PotentialSavings(improvementPotential, improvementPotentialText);
  }

  private String getPotentialSavingsText(
          MiningKpi miningKpi, MiningInsight miningInsight,
          MiningInsightFinding finding, PotentialImprovementConfig improvementConfig, long improvementPotential, double defaultScalingFactor)
          throws ScriptException {
    // Copying into a new ArrayList lets the current finding be added without touching the
    // insight's own collection. A finding already present in that collection would appear twice,
    // because nothing removes duplicates.
    final List<MiningInsightFinding> initialFindings = new ArrayList<>(miningInsight.getInsightFindings());
    initialFindings.add(finding);
    // Findings are ordered by order index. A null index makes the natural-order comparison throw.
    final List<MiningInsightFinding> sortedFindings = initialFindings.stream().sorted(Comparator.comparing(MiningInsightFinding::getOrderIndex)).toList();
    // The configured factor wins unless the helper flags it as invalid; only then is the default
    // used.
    final double scalingFactor = ProcessMiningKpiStrategyHelper.hasInvalidScalingFactor(improvementConfig) ? defaultScalingFactor : improvementConfig.scalingFactor().doubleValue();
    // Converts the fraction to a whole percentage. For example, 0.25 becomes 25 and 0.125 rounds
    // half up to 13.
    final int savingsPercentage = (int) Math.round(scalingFactor * 100);
    // "%.0f" prints the converted amount with no decimals. It rounds half up, so 2.5 units prints
    // as 3.
    final String improvementPotentialInCorrectUnit = String.format("%.0f", millisToUnitOfTimeConverterUtils.convertToUnitOfTime(
            improvementConfig.unit().name(),
            improvementPotential, 0));
      return insightPotentialSavingsTextHelper.buildInsightPotentialSavingsText(
              miningKpi,
              sortedFindings,
              savingsPercentage,
              improvementPotentialInCorrectUnit,
              improvementConfig.timeFrame(),
              improvementConfig.unit(),
              improvementConfig.comparisonBasis());
  }
}
