/*
 * Count factor-details strategy for occurrence-count KPIs whose first count config is an activity
 * or sequence count. Selection mirrors the case-count variant but requires the OCCURRENCE option.
 * It replaces the inherited key-metric maps with two three-row sections. Inside the KPI, the
 * sections show occurrences, cases and cases with the factor. Outside the KPI, they show a
 * not-applicable occurrence value, cases and cases with the factor. Labels and numbers come from
 * InsightTextHelper, and percentages come from i18nPercentage.
 */
package com.torneno.processHq.insightclient.strategy;

import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiCountOption;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.insightclient.models.FactorDetails;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldActivity;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldSequence;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.utils.savings.PotentialSavingsCalculator;
import com.torneno.processHq.utils.text.InsightFindingsTextHelper;
import com.torneno.processHq.utils.text.InsightOccurrencePotentialSavingsTextHelper;
import com.torneno.processHq.utils.text.InsightTextHelper;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.value.ProcessMiningActivityCountKpiDto;
import com.torneno.type.cdt.value.ProcessMiningCountKpiDto;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningSequenceCountKpiDto;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StructuralOccurrenceCountGetDetailsStrategy extends CountGetFactorDetailsStrategy {

  /**
   * Occurrence label keys for sequence and activity KPIs, and the text shown where no occurrence
   * count exists.
   */
  static final String OCCURRENCE_COUNT_SEQ_RESOURCE_KEY = "phq.explore.analysis.keyFactors.preview.count.occurrence.sequence";
  static final String OCCURRENCE_COUNT_ACT_RESOURCE_KEY = "phq.explore.analysis.keyFactors.preview.count.occurrence.activity";
  static final String OCCURRENCE_COUNT_NA_RESOURCE_KEY = "phq.explore.analysis.keyFactors.preview.count.occurrences.notApplicable";

  public StructuralOccurrenceCountGetDetailsStrategy(
      InsightTextHelper textHelper,
      InsightFindingsTextHelper insightFindingsTextHelper,
      InsightOccurrencePotentialSavingsTextHelper potentialSavingsTextHelper,
      PotentialSavingsCalculator potentialSavingsCalculator,
      ServiceContextProvider serviceContextProvider,
      FeatureToggleClient featureToggleClient
  ) {
    super(textHelper, insightFindingsTextHelper, potentialSavingsTextHelper, potentialSavingsCalculator, serviceContextProvider, featureToggleClient);
  }

  @Override
  public boolean supportsKpi(ProcessMiningCustomKpiDto customKpiDto, MiningInsightFinding miningInsightFinding) {
    if (customKpiDto != null && customKpiDto.getKpiType() instanceof ProcessMiningCountKpiDto) {
      ProcessMiningCountKpiDto countkpiTypeDto = (ProcessMiningCountKpiDto) customKpiDto.getKpiType();
      if (countkpiTypeDto.getCountOption() != ProcessMiningCustomKpiCountOption.OCCURRENCE) {
        return false;
      }
      List<Object> countKpiConfigDtoList = countkpiTypeDto.getCountConfigs();
      return !countKpiConfigDtoList.isEmpty() && (countKpiConfigDtoList.get(0) instanceof ProcessMiningActivityCountKpiDto
          || countKpiConfigDtoList.get(0) instanceof ProcessMiningSequenceCountKpiDto);
    }
    return false;
  }

  @Override
  protected Map<String, List<FactorDetails.KeyMetric>> getKeyMetricsMaps(KeyMetricData keyMetricData, MiningKpi customKPI) {
    String occurrenceCountResourceKey = "";
    Set<MiningKpiField> miningKpiFieldSet = customKPI.getFields();
    for (MiningKpiField miningKpiField : miningKpiFieldSet) {
      if (miningKpiField instanceof MiningKpiFieldActivity) {
        occurrenceCountResourceKey = OCCURRENCE_COUNT_ACT_RESOURCE_KEY;
      } else if (miningKpiField instanceof MiningKpiFieldSequence) {
        occurrenceCountResourceKey = OCCURRENCE_COUNT_SEQ_RESOURCE_KEY;
      }
    }
    // The occurrence count is converted with longValue before integer formatting, so any fraction
    // is dropped.
    FactorDetails.KeyMetric occurrenceInKpiMetric = new FactorDetails.KeyMetric(
        this.textHelper.getPhqResource(occurrenceCountResourceKey),
        this.textHelper.formatIntegerValue(keyMetricData.occurrenceCountInKpi().longValue()), null);
    FactorDetails.KeyMetric casesInsideKpiMetric = new FactorDetails.KeyMetric(
        this.textHelper.getPhqResource("phq.explore.analysis.keyFactors.preview.count.case"), this.textHelper.formatIntegerValue(keyMetricData.caseCountInKpi()),
        null);
    // The percentage is factor cases over all cases inside the KPI with no decimals, for example
    // 50 of 200 is formatted as 25 percent in parentheses.
    FactorDetails.KeyMetric casesWithFactorInKpiMetric = new FactorDetails.KeyMetric(keyMetricData.casesWithAttributeText(),
        (this.textHelper.formatIntegerValue(keyMetricData.factorCountInKpi())),
        i18nPercentage(keyMetricData.factorCountInKpi(), keyMetricData.caseCountInKpi(), 0, InsightTextHelper.PercentageFormatOption.PARENS_AND_PERCENT));

    // No occurrence count exists outside the KPI, so the same label is paired with the
    // not-applicable text and no percentage.
    FactorDetails.KeyMetric occurrenceOutsideKpiMetric = new FactorDetails.KeyMetric(
        this.textHelper.getPhqResource(occurrenceCountResourceKey),
        (this.textHelper.getPhqResource(OCCURRENCE_COUNT_NA_RESOURCE_KEY)), null
    );
    FactorDetails.KeyMetric casesOutsideKpiMetric = new FactorDetails.KeyMetric(
        this.textHelper.getPhqResource("phq.explore.analysis.keyFactors.preview.count.case"), this.textHelper.formatIntegerValue(keyMetricData.caseCountOutsideKpi()),
        null
    );
    // The outside section mirrors the inside one, with factor cases measured against cases outside
    // the KPI.
    FactorDetails.KeyMetric casesWithFactorOutsideKpiMetric = new FactorDetails.KeyMetric(keyMetricData.casesWithAttributeText(),
        this.textHelper.formatIntegerValue(keyMetricData.factorCountOutsideKpi()),
        i18nPercentage(keyMetricData.factorCountOutsideKpi(), keyMetricData.caseCountOutsideKpi(), 0, InsightTextHelper.PercentageFormatOption.PARENS_AND_PERCENT)
    );

    // Each section lists occurrences, cases and cases with the factor in that order; Map.of
    // returns an immutable map.
    return Map.of("inKpiMetrics", Arrays.asList(occurrenceInKpiMetric, casesInsideKpiMetric, casesWithFactorInKpiMetric),
        "outsideKpiMetrics", Arrays.asList(occurrenceOutsideKpiMetric, casesOutsideKpiMetric, casesWithFactorOutsideKpiMetric)
    );

  }
}
