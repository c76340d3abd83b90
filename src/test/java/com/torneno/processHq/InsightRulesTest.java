/*
 * Checks four rules the insight jobs depend on: how a finding DTO's snapshot strings become whole
 * numbers, how the summary producer sums finding impacts into one duration, that an investigation
 * keeps both an already stored insight and a new one, and how a relative analysis window maps to
 * UTC. The first two tests call the converter and the producer bean directly. The third drives the
 * running host through JSON command lines sent with HostSupport.json and reads the JSON replies.
 */
package com.torneno.processHq;

import static com.torneno.processHq.HostSupport.json;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torneno.copilot.generation.CopilotPromptExtraContentProducer;
import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupAnalysisTimePeriod;
import com.torneno.processHq.copilot.MiningInsightSummaryExtraContentProducer;
import com.torneno.processHq.dtoConverters.insightFindings.ProcessMiningActivityFindingDtoConverter;
import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.processHq.utils.RelativeTimeHelper;
import com.torneno.type.cdt.value.ActivityFindingDto;
import com.torneno.type.cdt.value.ProcessMiningInsightFindingDto;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Rules the insight jobs rest on: how finding snapshots are read, and how a summary adds up finding impacts. */
class InsightRulesTest {

  /**
   * Builds a DTO whose only variable parts are the two snapshot strings, with order index 2 and an
   * activity finding for "Ship Goods", and converts it. This lets each assertion isolate how one
   * string is parsed.
   */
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
    // The strings are cut toward zero, not rounded: 12.9 gives 12 and 7.5 gives 7. "-3.7" gives
    // -3, where a floor would give -4. An empty impact string reads as 0 instead of failing.
    MiningActivityFinding finding = convert("12.9", "7.5");
    assertEquals(12L, finding.getSnapshotImpact());
    assertEquals(7L, finding.getSnapshotMetric());
    assertEquals("Ship Goods", finding.getActivity());
    assertEquals(-3L, convert("-3.7", "0").getSnapshotImpact());
    assertEquals(0L, convert("", "0").getSnapshotImpact());
  }

  @Test
  void summaryDurationAddsEachImpactPerOccurrenceRoundedHalfUp() {
    // The producer is looked up by its interface in the host's context, so the cast only holds
    // while this class is the bean registered for that interface.
    MiningInsightSummaryExtraContentProducer producer = (MiningInsightSummaryExtraContentProducer)
        HostSupport.host().getContext().getBean(CopilotPromptExtraContentProducer.class);
    // An activity finding's impact is divided by its occurrence count, and an attribute finding's
    // impact by its snapshot count. So 10 / 4 = 2.5 rounds half up to 3.
    MiningActivityFinding activity = new MiningActivityFinding();
    activity.setSnapshotImpact(120000L);
    activity.setNumOccurrences(4L);
    MiningCategoricalAttributeFinding attribute = new MiningCategoricalAttributeFinding();
    attribute.setSnapshotImpact(10L);
    attribute.setSnapshotCount(4L);
    // 120000 / 4 + 10 / 4 = 30000 + 3 ms, plus the average case duration when one is given
    assertEquals(producer.getMetricForFindings(List.of(activity), BigDecimal.valueOf(60000)),
        producer.getMetricForFindings(List.of(activity, attribute), BigDecimal.valueOf(59997)));
    // The assertion above balances 30000 + 60000 against 30003 + 59997, both 90000. With no
    // average the 30003 ms sum alone must format as "30s", with the part below a second not shown.
    assertEquals("30s", producer.getMetricForFindings(List.of(activity, attribute), null));
  }

  @Test
  void anInvestigationIsSavedWithTheStoredAndNewInsightsGivenWithIt() {
    // Uses a fresh process's first KPI and its log id, so the insights and the investigation all
    // point at the same log.
    int processId = MiningProcessJobsTest.create("IRT Investigation", MiningProcessJobsTest.FIELDS, "");
    JsonObject kpi = json("phq_kpiTab_getKpisByProcessId [" + processId + "]").getAsJsonArray().get(0).getAsJsonObject();
    String logId = kpi.get("logId").getAsString();
    // The new insight has no id and no findings. The stored one below is the same JSON under
    // another name, created first so that it has an id.
    String insight = "{\"@type\":\"ProcessMiningInsightDto\",\"name\":\"IRT new\",\"miningKpiId\":" + kpi.get("id") + ",\"findings\":[],"
        + "\"timeframe\":{\"@type\":\"ProcessMiningAnalysisTimeframeDto\"},\"potentialSavingsCfg\":{\"@type\":"
        + "\"ProcessMiningPotentialSavingsCfgDto\",\"potentialPercentage\":50.0,\"snapshotSavings\":1.0,\"savingsTimeframe\":\"YEAR\",\"unit\":\"DAYS\"}}";
    long storedId = json("phq_analysis_createInsight [" + insight.replace("IRT new", "IRT stored") + ", \"" + logId + "\"]")
        .getAsJsonObject().get("insightId").getAsLong();
    // The reply from getInsight is sent back inside the investigation, so it is tagged with @type
    // so it can be read as a ProcessMiningInsightDto again.
    JsonObject stored = json("phq_investigations_getInsight [" + storedId + "]").getAsJsonObject();
    stored.addProperty("@type", "ProcessMiningInsightDto");
    // The insights list holds the stored insight before the new one. The assertions below depend
    // on that order being kept when they are read back.
    long id = json("phq_analysis_createInvestigation [{\"@type\":\"ProcessMiningInvestigationDto\",\"name\":\"IRT\",\"goal\":"
        + "\"CASE_DURATION\",\"numCases\":10,\"logId\":\"" + logId + "\",\"baselineFilters\":{\"@type\":\"ProcessMiningFilterGroup\","
        + "\"analysisTimePeriod\":\"ALL_TIME\",\"compareToFunction\":\"AVERAGE\"},\"insights\":[" + stored + "," + insight + "]}, "
        + kpi.getAsJsonObject("scope").get("id") + "]").getAsLong();
    JsonArray insights = json("phq_investigations_getInsightsByInvestigationId [" + id + "]").getAsJsonArray();
    assertEquals(2, insights.size());
    for (JsonElement read : insights) {
      assertEquals(id, read.getAsJsonObject().get("investigationId").getAsLong());
    }
    assertEquals(storedId, insights.get(0).getAsJsonObject().get("id").getAsLong());
    assertEquals("IRT new", insights.get(1).getAsJsonObject().get("name").getAsString());
    // The first row of the overview page for this log must count both insights. Paging starts at
    // index 1 with room for 10 rows.
    assertEquals(2, json("phq_scopeOverview_getPageOfInvestigations [\"" + logId + "\", null, {\"@type\":\"PagingInfo\",\"startIndex\":1,"
        + "\"batchSize\":10}, \"\"]").getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().get("numInsights").getAsInt());
  }

  @Test
  void anAnalysisWindowEndsAtLocalMidnightAsUtcWallClockLikeItStarts() {
    // Tokyo stays nine hours ahead of UTC all year. Each local midnight therefore reads as 15:00
    // UTC on the day before.
    ZoneId tokyo = ZoneId.of("Asia/Tokyo");
    LocalDate day = LocalDate.of(2024, 3, 10);
    // the last 7 days in Tokyo: from local midnight of March 3 to local midnight of March 11, both read in UTC
    assertEquals(LocalDateTime.of(2024, 3, 2, 15, 0), RelativeTimeHelper.calculateStartTime(
        ProcessMiningFilterGroupAnalysisTimePeriod.LAST_7_DAYS, day, null, tokyo).toLocalDateTime());
    assertEquals(LocalDateTime.of(2024, 3, 10, 15, 0), RelativeTimeHelper.calculateEndTime(day, tokyo).toLocalDateTime());
  }
}
