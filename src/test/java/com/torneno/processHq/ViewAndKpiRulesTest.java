package com.torneno.processHq;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.processHq.function.customKpi.CalculateCountPercentageFunction;
import com.torneno.processHq.function.utils.ApproximateMedianOfMediansFn;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.count.KpiCountOption;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.utils.FillInBinningGapsHelper;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** The rules under the KPI dashboard and trend jobs (J22), called directly. */
class ViewAndKpiRulesTest {

  static ImmutableDictionary m(double median, int count) {
    return ImmutableDictionary.of("median", Type.DOUBLE.valueOf(median), "count", Type.INTEGER.valueOf(count));
  }

  @Test
  void medianOfMediansWalksInFromTheHeavierSide() {
    assertEquals(10.0, ApproximateMedianOfMediansFn.getMedian(new ImmutableDictionary[] {m(20, 1), m(10, 5), m(30, 1)}).getValue());
    assertEquals(30.0, ApproximateMedianOfMediansFn.getMedian(new ImmutableDictionary[] {m(10, 1), m(30, 5), m(20, 1)}).getValue());
    assertEquals(7.0, ApproximateMedianOfMediansFn.getMedian(new ImmutableDictionary[] {m(7, 0)}).getValue());
    assertEquals(null, ApproximateMedianOfMediansFn.getMedian(new ImmutableDictionary[0]).getValue());
  }

  @Test
  void countPercentageRoundsAndGuardsZeroes() {
    MiningKpi kpi = new MiningKpi();
    MiningKpiTypeCount type = new MiningKpiTypeCount();
    type.setKpiCountOption(KpiCountOption.CASE);
    kpi.setKpiType(type);
    assertEquals(33.33, CalculateCountPercentageFunction.getCountPercentage(kpi, 3L, 99L, 99L, 1L, null));
    assertEquals(0.0, CalculateCountPercentageFunction.getCountPercentage(kpi, 0L, 99L, 99L, 1L, null));
    assertEquals(0.0, CalculateCountPercentageFunction.getCountPercentage(kpi, null, 99L, 99L, 1L, null));
    assertEquals(0.0, CalculateCountPercentageFunction.getCountPercentage(kpi, 3L, 99L, 99L, 0L, null));
  }

  @Test
  void countPercentageOfAKpiWithoutAViewIsComputedAsWithOne() {
    String kpi = "{\"@type\":\"ProcessMiningCustomKpiDto\",\"id\":0,\"name\":\"p\",\"displayType\":[\"ABSOLUTE\"],\"filterGroup\":"
        + String.format(ViewAndKpiJobsTest.FG, "", "") + ",\"isPinned\":true,\"kpiType\":" + ViewAndKpiJobsTest.CNT + "}";
    assertEquals("30.0", HostSupport.run("phq_calculateCountPercentage [10, 60, 8, " + kpi + ", 3, null]"));
  }

  @Test
  void trendIntervalsAreOrderedAndGapFilled() {
    assertEquals(List.of("2/6/23 - 2/12/23", "2/13/23 - 2/19/23", "2/20/23 - 2/26/23"), FillInBinningGapsHelper
        .orderDistinctIntervalsAndFillInGaps(new String[] {"2023-W08", "2023-W06", "2023-W06"}, "BY_WEEK", Locale.US, null));
    // display-formatted months parse back too
    assertEquals(List.of("November 2023", "December 2023", "January 2024"), FillInBinningGapsHelper
        .orderDistinctIntervalsAndFillInGaps(new String[] {"January 2024", "November 2023"}, "BY_MONTH", Locale.US, null));
    assertEquals(List.of("1/3/24", "1/1/24"),
        FillInBinningGapsHelper.formatIntervalsForDisplay(new String[] {"2024-01-03", "2024-01-01"}, "BY_DAY", Locale.US, null));
    assertArrayEquals(new String[] {"a", "b", "a", "c"},
        FillInBinningGapsHelper.combineIntervalArrays(new String[] {"a", "b", "a"}, new String[] {"b", "c", "c"}));
  }
}
