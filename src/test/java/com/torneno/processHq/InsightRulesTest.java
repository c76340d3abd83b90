package com.torneno.processHq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.copilot.generation.CopilotPromptExtraContentProducer;
import com.torneno.processHq.copilot.MiningInsightSummaryExtraContentProducer;
import com.torneno.processHq.dtoConverters.insightFindings.ProcessMiningActivityFindingDtoConverter;
import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.type.cdt.value.ActivityFindingDto;
import com.torneno.type.cdt.value.ProcessMiningInsightFindingDto;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Rules the insight jobs rest on: how finding snapshots are read, and how a summary adds up finding impacts. */
class InsightRulesTest {

  private static MiningActivityFinding convert(String impact, String metric) throws Exception {
    ProcessMiningInsightFindingDto dto = new ProcessMiningInsightFindingDto();
    dto.setOrderIndex(2L);
    dto.setSnapshotImpact(impact);
    dto.setSnapshotMetric(metric);
    ActivityFindingDto activity = new ActivityFindingDto();
    activity.setActivityName("Ship Goods");
    dto.setFinding(activity);
    return new ProcessMiningActivityFindingDtoConverter(null).convertFromDto(dto);
  }

  @Test
  void findingSnapshotsAreTruncatedAndABlankImpactIsZero() throws Exception {
    MiningActivityFinding finding = convert("12.9", "7.5");
    assertEquals(12L, finding.getSnapshotImpact());
    assertEquals(7L, finding.getSnapshotMetric());
    assertEquals("Ship Goods", finding.getActivity());
    assertEquals(-3L, convert("-3.7", "0").getSnapshotImpact());
    assertEquals(0L, convert("", "0").getSnapshotImpact());
    assertThrows(NullPointerException.class, () -> convert("1", null));
  }

  @Test
  void summaryDurationAddsEachImpactPerOccurrenceRoundedHalfUp() {
    MiningInsightSummaryExtraContentProducer producer = (MiningInsightSummaryExtraContentProducer)
        HostSupport.host().getContext().getBean(CopilotPromptExtraContentProducer.class);
    MiningActivityFinding activity = new MiningActivityFinding();
    activity.setSnapshotImpact(120000L);
    activity.setNumOccurrences(4L);
    MiningCategoricalAttributeFinding attribute = new MiningCategoricalAttributeFinding();
    attribute.setSnapshotImpact(10L);
    attribute.setSnapshotCount(4L);
    // 120000 / 4 + 10 / 4 = 30000 + 3 ms, plus the average case duration when one is given
    assertEquals(producer.getMetricForFindings(List.of(activity), BigDecimal.valueOf(60000)),
        producer.getMetricForFindings(List.of(activity, attribute), BigDecimal.valueOf(59997)));
    assertEquals("30s", producer.getMetricForFindings(List.of(activity, attribute), null));
  }
}
