/*
 * Count factor-details strategy chosen for case-count KPIs whose first count config is an activity
 * or sequence count; all detail building is inherited from CountGetFactorDetailsStrategy.
 */
package com.torneno.processHq.insightclient.strategy;

import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiCountOption;
import com.torneno.features.FeatureToggleClient;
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

import java.util.List;

public class StructuralCaseCountGetDetailsStrategy extends CountGetFactorDetailsStrategy {

  public StructuralCaseCountGetDetailsStrategy(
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
    // A null DTO or a type that is not a count KPI returns false.
    if (customKpiDto != null && customKpiDto.getKpiType() instanceof ProcessMiningCountKpiDto) {
      ProcessMiningCountKpiDto countkpiTypeDto = (ProcessMiningCountKpiDto) customKpiDto.getKpiType();
      // Occurrence-count KPIs are rejected here.
      if (countkpiTypeDto.getCountOption() != ProcessMiningCustomKpiCountOption.CASE) {
        return false;
      }
      List<Object> countKpiConfigDtoList = countkpiTypeDto.getCountConfigs();
      // Only the first count config decides; an empty list returns false, and other config kinds
      // after the first are ignored.
      return !countKpiConfigDtoList.isEmpty() && (countKpiConfigDtoList.get(0) instanceof ProcessMiningActivityCountKpiDto
          || countKpiConfigDtoList.get(0) instanceof ProcessMiningSequenceCountKpiDto);
    }
    return false;
  }
}
