/*
 * Supplies factor details for count KPIs whose count is either unconfigured or based on an
 * attribute. The discover-impact-factors request uses a frequency metric and occurrence-based
 * baseline and analysis filters. No aggregation requests are made, so key metrics and savings text
 * are read from the impact factor's additional metrics: analysis and baseline case counts and
 * counts of cases with the factor. Potential savings are rounded and rendered as text, unless the
 * potential-reduction toggle is on. With the toggle on, savings are zeroed and
 * `getPotentialReduction` builds a from/to reduction sentence instead.
 */
package com.torneno.processHq.insightclient.strategy;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.insightclient.PotentialImprovementConfig;
import com.torneno.processHq.insightclient.models.FactorDetails;
import com.torneno.processHq.insightclient.strategy.helpers.DiscoverImpactFactorsStrategyHelper;
import com.torneno.processHq.insightclient.strategy.helpers.MiningInsightFindingHelper;
import com.torneno.processHq.insightclient.strategy.helpers.OccurrenceKpiHelper;
import com.torneno.processHq.insightclient.strategy.helpers.ProcessMiningKpiStrategyHelper;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.count.KpiCountOption;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.utils.savings.PotentialSavingsCalculator;
import com.torneno.processHq.utils.text.InsightFindingsTextHelper;
import com.torneno.processHq.utils.text.InsightOccurrencePotentialSavingsTextHelper;
import com.torneno.processHq.utils.text.InsightTextHelper;
import com.torneno.processminingclient.generated.model.AggregationRequestV3;
import com.torneno.processminingclient.generated.model.AggregationResultV3;
import com.torneno.processminingclient.generated.model.DiscoverImpactFactorsRequest;
import com.torneno.processminingclient.generated.model.ImpactFactorData;
import com.torneno.processminingclient.generated.model.ProcessMiningKPI;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.value.ProcessMiningAttributeCountKpiDto;
import com.torneno.type.cdt.value.ProcessMiningCountKpiDto;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountGetFactorDetailsStrategy extends GetFactorDetailsStrategy {

  /**
   * Resource keys for labels and reduction texts. `getPotentialReduction` appends one of the count
   * suffixes and then optionally one of the singular suffixes to
   * `POTENTIAL_REDUCTION_RESOURCE_KEY`.
   */
  static final String CASE_COUNT_RESOURCE_KEY = "phq.explore.analysis.keyFactors.preview.count.case";
  static final String CASES_WITH_ATTRIBUTE_RESOURCE_KEY =
      "phq.explore.analysis.keyFactors.preview.casesWithAttribute";
  static final String PERCENT_WITH_ATTRIBUTE_RESOURCE_KEY =
      "phq.explore.analysis.keyFactors.preview.percentWithAttribute";
  static final String POTENTIAL_REDUCTION_RESOURCE_KEY = "phq.potentialReduction.count";
  static final String CASES_SUFFIX = ".cases";
  static final String OCCURRENCES_SUFFIX = ".occurrences";
  static final String SINGULAR_FROM_SUFFIX = ".singularFrom";
  static final String SINGULAR_TO_SUFFIX = ".singularTo";

  private final InsightOccurrencePotentialSavingsTextHelper potentialSavingsTextHelper;
  /**
   * Map keys for the two metric groups returned by `getKeyMetricsMaps`.
   */
  public static final String IN_KPI_METRICS = "inKpiMetrics";
  public static final String OUTSIDE_KPI_METRICS = "outsideKpiMetrics";

  /**
   * Read by the potential-savings toggle check and passed into the KPI values-from computation of
   * the request.
   */
  private final FeatureToggleClient featureToggleClient;


  public CountGetFactorDetailsStrategy(InsightTextHelper textHelper, InsightFindingsTextHelper insightFindingsTextHelper,
      InsightOccurrencePotentialSavingsTextHelper potentialSavingsTextHelper, PotentialSavingsCalculator potentialSavingsCalculator,
      ServiceContextProvider serviceContextProvider, FeatureToggleClient featureToggleClient) {
    super(textHelper, insightFindingsTextHelper, potentialSavingsCalculator, serviceContextProvider, featureToggleClient);
    this.potentialSavingsTextHelper = potentialSavingsTextHelper;
    this.featureToggleClient = featureToggleClient;
  }

  @Override
  public boolean supportsKpi(ProcessMiningCustomKpiDto customKpiDto, MiningInsightFinding miningInsightFinding) {
    // Only the first count config is inspected. An empty config list also counts as supported,
    // while a first config of another count kind does not.
    if (customKpiDto != null && customKpiDto.getKpiType() instanceof ProcessMiningCountKpiDto) {
      List<Object> countConfigs = ((ProcessMiningCountKpiDto) customKpiDto.getKpiType()).getCountConfigs();
      return countConfigs.isEmpty() || countConfigs.get(0) instanceof ProcessMiningAttributeCountKpiDto;
    }
    return false;
  }

  @Override
  FactorDetails.PotentialSavings getPotentialSavings(
      ImpactFactorData factorData, MiningKpi miningKpi, MiningInsight miningInsight,
      MiningInsightFinding finding, PotentialImprovementConfig improvementConfig,
      boolean insightContainsAttribute) throws ScriptException {

    // With the potential-reduction toggle on, savings are reported as 0 with no text, and the
    // calculation below is skipped.
    if (featureToggleClient.isFeatureEnabled("ae.guided-investigation-flow.potential-reduction")) {
      return new FactorDetails.PotentialSavings(0d, null);
    }

    // The scaling factor depends on the impact factor and on whether the insight already includes
    // an attribute. It is then handed to the inherited savings computation.
    double defaultScalingFactor = potentialSavingsCalculator.getDefaultScalingFactor(factorData.getImpactFactor(),
        insightContainsAttribute);
    // Rounds to the nearest whole count, so 12.5 becomes 13 and 12.4 becomes 12.
    long potentialSavingsValue = Math.round(
        getPotentialSavingsValue(factorData, improvementConfig, defaultScalingFactor));

    // Generate potential savings display text
    String savingsText = getPotentialSavingsText(factorData, miningKpi, finding, potentialSavingsValue);
    return new FactorDetails.PotentialSavings(potentialSavingsValue, savingsText);
  }

  @Override
  public DiscoverImpactFactorsRequest getDiscoverImpactFactorsRequest(
      MiningInsightFinding miningInsightFinding, MiningKpi customKpi, MiningInsight miningInsight,
      ProcessMiningFilterGroup viewFilterGroup, PotentialImprovementConfig improvementConfig) {
    // The metric cast assumes a count KPI type. `valuesFrom` receives a single factor type derived
    // from the finding. Paging uses the maximum page limit with no further option.
    return new DiscoverImpactFactorsRequest()
        .kpi(new ProcessMiningKPI()
            .metric(ProcessMiningKpiStrategyHelper.frequencyKpiMetric((MiningKpiTypeCount) customKpi.getKpiType()))
            .valuesFrom(ProcessMiningKpiStrategyHelper.getProcessMiningKPIValuesFrom(customKpi, miningInsight,
                List.of(MiningInsightFindingHelper.factorTypeForFinding(miningInsightFinding)), featureToggleClient)))
        .factorTypes(MiningInsightFindingHelper.impactFactorTypesForFinding(miningInsightFinding))
        .baselineFilters(OccurrenceKpiHelper.getBaselineFilters(
            serviceContextProvider, miningInsight, viewFilterGroup, customKpi))
        .analysisFilters(OccurrenceKpiHelper.getAnalysisFilters(
            serviceContextProvider, miningInsight, viewFilterGroup, customKpi))
        .options(DiscoverImpactFactorsStrategyHelper.getDiscoverImpactFactorsOptions(
            DiscoverImpactFactorsStrategyHelper.PAGE_LIMIT_MAX, null));
  }

  @Override
  public List<AggregationRequestV3> getAggregationRequests(
      MiningInsightFinding miningInsightFinding, MiningKpi customKPI, MiningInsight miningInsight,
      ProcessMiningFilterGroup viewFilterGroup) {
    // An empty list means no aggregation call is made. `getKeyMetrics` relies solely on the impact
    // factor's additional metrics instead.
    return List.of();
  }

  /**
   * Carries the counts and the two attribute labels from `getKeyMetrics` into `getKeyMetricsMaps`,
   * which is `protected` so a subclass can reuse the layout.
   */
  public record KeyMetricData(
      Long occurrenceCountInKpi, Long caseCountInKpi, Long totalCaseCount,
      Long factorCountInKpi, Long caseCountOutsideKpi, Long factorCountOutsideKpi,
      String casesWithAttributeText, String percentWithAttributeText) {

  }

  @Override
  Map<String, List<FactorDetails.KeyMetric>> getKeyMetrics(
      List<AggregationResultV3> aggregationResults, ImpactFactorData impactForFactor, MiningKpi customKPI,
      MiningInsight miningInsight, MiningInsightFinding miningInsightFinding,
      ProcessMiningFilterGroup viewFilterGroup) {

    // Read counts from the impact factor's additional metrics
    Map<String, Double> impactAdditionalMetrics = impactForFactor.getAdditionalMetrics() == null ? new HashMap<>() :
        impactForFactor.getAdditionalMetrics();
    // Missing keys default to 0. `longValue` truncates, so 12.9 becomes 12.
    Long occurrenceCountInKpi = impactAdditionalMetrics.getOrDefault("occurrencesInAnalysis", 0d).longValue();
    Long caseCountInKpi = impactAdditionalMetrics.getOrDefault("casesInAnalysis", 0d).longValue();
    Long factorCountInKpi = impactAdditionalMetrics.getOrDefault("casesWithFactorInAnalysis", 0d).longValue();
    Long caseCountOutsideKpi = impactAdditionalMetrics.getOrDefault("casesInBaseline", 0d).longValue();
    Long factorCountOutsideKpi = impactAdditionalMetrics.getOrDefault("casesWithFactorInBaseline", 0d).longValue();
    // The total spans both sides: 40 analysis cases plus 60 baseline cases gives 100. That total
    // is the denominator for the case-share percentages.
    Long totalCaseCount = caseCountInKpi + caseCountOutsideKpi;

    // Both casts assume a categorical attribute finding. Any other finding type throws a
    // `ClassCastException` here.
    String attributeValue = textHelper.getAttributeValueForDisplay(
        ((MiningCategoricalAttributeFinding) miningInsightFinding).getAttributeValue());
    String attributeName = ((MiningCategoricalAttributeFinding) miningInsightFinding).getAttributeName();
    // Both labels are formatted with the display form of the attribute value and then the
    // attribute name.
    String casesWithAttributeText = textHelper.getPhqResource(CASES_WITH_ATTRIBUTE_RESOURCE_KEY, attributeValue, attributeName);
    String percentWithAttributeText = textHelper.getPhqResource(PERCENT_WITH_ATTRIBUTE_RESOURCE_KEY, attributeValue, attributeName);

    return getKeyMetricsMaps(
        new KeyMetricData(occurrenceCountInKpi, caseCountInKpi, totalCaseCount,
            factorCountInKpi, caseCountOutsideKpi, factorCountOutsideKpi, casesWithAttributeText, percentWithAttributeText),
        customKPI);
  }

  @Override
  FactorDetails.PotentialReduction getPotentialReduction(MiningKpi miningKpi, Double baselineKpiValue,
      Double potentialReduction) {
    // Both values are truncated before subtracting. With a baseline of 10.0 and a reduction of
    // 3.7, from is 10 and to is 10 − 3 = 7.
    long fromValue = baselineKpiValue.longValue();
    long toValue = fromValue - potentialReduction.longValue();

    // Occurrence counting selects the occurrences suffix, and every other count option selects the
    // cases suffix.
    String reductionResourceKey = POTENTIAL_REDUCTION_RESOURCE_KEY +
        (KpiCountOption.OCCURRENCE.equals(((MiningKpiTypeCount) miningKpi.getKpiType()).getKpiCountOption()) ?
            OCCURRENCES_SUFFIX :
            CASES_SUFFIX);

    // A from value of 1 wins over a to value of 1. With from 1 and a reduction of 0, only the
    // singular-from key is used.
    if (fromValue == 1) {
      reductionResourceKey += SINGULAR_FROM_SUFFIX;
    } else if (toValue == 1) {
      reductionResourceKey += SINGULAR_TO_SUFFIX;
    }

    // The resource text receives the KPI name, the from value and the to value, in that order.
    String reductionText = textHelper.getPhqResource(reductionResourceKey, miningKpi.getName(),
        Long.toString(fromValue), Long.toString(toValue));

    // The untruncated reduction is returned alongside the text, so the number and the sentence can
    // differ by the dropped fraction.
    return new FactorDetails.PotentialReduction(potentialReduction, reductionText);
  }

  protected Map<String, List<FactorDetails.KeyMetric>> getKeyMetricsMaps(
      KeyMetricData keyMetricData, MiningKpi customKPI) {

    // Each group holds three metrics: case count, cases with the factor, and the factor's share.
    // The case count shows its share of all cases, so 40 of 100 is displayed as 40 percent, with
    // zero decimals, in the parenthesised format.
    FactorDetails.KeyMetric casesInKpiMetric = new FactorDetails.KeyMetric(
        textHelper.getPhqResource(CASE_COUNT_RESOURCE_KEY),
        textHelper.formatIntegerValue(keyMetricData.caseCountInKpi()),
        i18nPercentage(keyMetricData.caseCountInKpi(), keyMetricData.totalCaseCount(),
            0, InsightTextHelper.PercentageFormatOption.PARENS_AND_PERCENT)
    );

    FactorDetails.KeyMetric factorInKpiMetric = new FactorDetails.KeyMetric(
        keyMetricData.casesWithAttributeText(),
        textHelper.formatIntegerValue(keyMetricData.factorCountInKpi()),
        null
    );

    // The factor's share is measured within the KPI cases. For example, 10 factor cases out of 40
    // analysis cases gives 25 percent, shown only as a percent and with no third field.
    FactorDetails.KeyMetric percentageInKpiMetric = new FactorDetails.KeyMetric(
        keyMetricData.percentWithAttributeText(),
        i18nPercentage(keyMetricData.factorCountInKpi(), keyMetricData.caseCountInKpi(),
            0, InsightTextHelper.PercentageFormatOption.ONLY_PERCENT), null);

    // The outside group mirrors the inside group but uses baseline counts. Its case share uses the
    // same combined total as its denominator.
    FactorDetails.KeyMetric casesOutsideKpiMetric = new FactorDetails.KeyMetric(
        textHelper.getPhqResource(CASE_COUNT_RESOURCE_KEY),
        textHelper.formatIntegerValue(keyMetricData.caseCountOutsideKpi()),
        i18nPercentage(keyMetricData.caseCountOutsideKpi(), keyMetricData.totalCaseCount(),
            0, InsightTextHelper.PercentageFormatOption.PARENS_AND_PERCENT));

    FactorDetails.KeyMetric factorOutsideKpiMetric = new FactorDetails.KeyMetric(
        keyMetricData.casesWithAttributeText(),
        textHelper.formatIntegerValue(keyMetricData.factorCountOutsideKpi()),
        null
    );

    FactorDetails.KeyMetric percentageOutsideKpiMetric = new FactorDetails.KeyMetric(
        keyMetricData.percentWithAttributeText(),
        i18nPercentage(keyMetricData.factorCountOutsideKpi(),
            keyMetricData.caseCountOutsideKpi(),
            0, InsightTextHelper.PercentageFormatOption.ONLY_PERCENT), null);

    // `Map.of` makes the map immutable, and `Arrays.asList` makes each group a fixed-size list in
    // the order count, factor count, share.
    return Map.of(IN_KPI_METRICS, Arrays.asList(casesInKpiMetric, factorInKpiMetric, percentageInKpiMetric),
        OUTSIDE_KPI_METRICS,
        Arrays.asList(casesOutsideKpiMetric, factorOutsideKpiMetric, percentageOutsideKpiMetric));
  }

  /**
   * The counts are read again from the same additional-metric keys as in `getKeyMetrics`, again
   * defaulting to 0. The percentages use the NONE format so the text helper can place them itself.
   * The rounded savings value is passed through unchanged.
   */
  private String getPotentialSavingsText(ImpactFactorData factorData, MiningKpi miningKpi,
      MiningInsightFinding finding, long improvementPotential) throws ScriptException {

    Map<String, Double> additionalMetrics = factorData.getAdditionalMetrics() == null ? new HashMap<>()
        : factorData.getAdditionalMetrics();
    // Variable substitutions parameters
    Long factorCountInKpi = additionalMetrics.getOrDefault("casesWithFactorInAnalysis", 0d).longValue();
    Long countInKpi = additionalMetrics.getOrDefault("casesInAnalysis", 0d).longValue();
    String percentageInsideKpi = i18nPercentage(factorCountInKpi, countInKpi,
        0, InsightTextHelper.PercentageFormatOption.NONE);
    Long factorCountOutsideKpi = additionalMetrics.getOrDefault("casesWithFactorInBaseline", 0d).longValue();
    Long countOutsideKpi = additionalMetrics.getOrDefault("casesInBaseline", 0d).longValue();
    String percentageOutsideKpi = i18nPercentage(factorCountOutsideKpi, countOutsideKpi,
        0, InsightTextHelper.PercentageFormatOption.NONE);

    return potentialSavingsTextHelper.buildInsightPotentialSavingsText(finding, miningKpi, factorCountInKpi,
        percentageInsideKpi, percentageOutsideKpi, improvementPotential);
  }
}
