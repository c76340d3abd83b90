package com.torneno.processHq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.RecordField;
import com.torneno.expr.LiteralObjectReferenceSpringConfig;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.processHq.persistence.helper.ProcessAdHocEventsCalculator;
import com.torneno.processHq.utils.FormatSelectedMiningFieldsUtil;
import com.torneno.processminingclient.service.EventLogStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** The rules under the mining-process jobs: ad hoc event outliers and the selected-field paths of a new process. */
class MiningProcessRulesTest {

  /** Eight cases A(i) X A(i+1) over eight activities A1..A8 (X in all but the skipped case); its ad hoc events. */
  static List<String> adHocEvents(String logId, int skipX) {
    List<Map<String, Object>> events = new ArrayList<>();
    List<Map<String, Object>> cases = new ArrayList<>();
    for (int i = 1; i <= 8; i++) {
      cases.add(Map.of("caseId", "c" + i));
      List<String> trace = i == skipX ? List.of("A" + i, "A" + (i % 8 + 1)) : List.of("A" + i, "X", "A" + (i % 8 + 1));
      for (int j = 0; j < trace.size(); j++) {
        events.add(Map.of("caseId", "c" + i, "activity", trace.get(j), "timestamp", 1000L * (10 * i + j)));
      }
    }
    EventLogStore.put(logId, events, cases);
    MiningProcess process = new MiningProcess();
    process.setLogId(logId);
    process.setNumberOfCases(8L);
    process.setNumberOfDistinctActions(9);
    return HostSupport.host().getContext().getBean(ProcessAdHocEventsCalculator.class).calculateAdHocEvents(process);
  }

  @Test
  void anActivityBetweenAllOthersInMostCasesIsAdHoc() {
    assertEquals(List.of("X"), adHocEvents("pjt-adhoc-all", 0));
    // in 7 of 8 cases X is not in more than 90% of them, though its 7 inputs and outputs still pass the edge test
    assertEquals(List.of(), adHocEvents("pjt-adhoc-seven", 3));
  }

  @Test
  void selectedFieldsAreKeyedByRelationshipPathAndTakeTrimmedOverrides() {
    String order = "a3f1c2d4-5e6f-4a1b-8c9d-0e1f2a3b4c01";
    String event = "b4e2d3c5-6f70-4b2c-9dae-1f203b4c5d02";
    var supplier = new LiteralObjectReferenceSpringConfig().portableRecordFieldDataSupplier();
    RecordField[] refs = {
        new RecordField("f0e2-timestamp", event, supplier, null),
        new RecordField("f0c1-region", event, supplier, List.of("c5f3e4d6-7081-4c3d-8ebf-20314c5d6e03")),
        new RecordField("f0c1-amount", order, supplier, List.of())};
    Map<String, List<MiningUserSelectedField>> byType = FormatSelectedMiningFieldsUtil.getMapOfRecordTypeUuidToSelectedFields(refs,
        ImmutableDictionary.of("c5f3e4d6-7081-4c3d-8ebf-20314c5d6e03/f0c1-region", " Region "),
        ImmutableDictionary.of("f0e2-timestamp", "COMPLETE", "f0c1-amount", "NUMERIC_ATTRIBUTE"),
        ImmutableDictionary.of("f0c1-amount", " Value "));
    MiningUserSelectedField time = byType.get(event).get(0);
    MiningUserSelectedField region = byType.get(event).get(1);
    MiningUserSelectedField amount = byType.get(order).get(0);
    assertEquals("c5f3e4d6-7081-4c3d-8ebf-20314c5d6e03/f0c1-region", region.getFieldPath());
    assertEquals("Region", region.getFieldNameOverride());
    assertNull(region.getSemanticOverride());
    assertEquals(MiningDataSemanticType.COMPLETE, time.getSemanticOverride());
    assertEquals("Timestamp", String.valueOf(time.getTimestampSemanticFieldType()));
    assertEquals("f0c1-amount", amount.getFieldPath());
    assertEquals("Value", amount.getDescriptionOverride());
    assertNull(amount.getTimestampSemanticFieldType());
    assertThrows(IllegalArgumentException.class, () -> FormatSelectedMiningFieldsUtil.getMapOfRecordTypeUuidToSelectedFields(refs,
        ImmutableDictionary.empty(), ImmutableDictionary.of("f0c1-amount", "AMOUNT"), ImmutableDictionary.empty()));
  }

  @Test
  void filteredCountTakesAnOmittedOrNullSemanticOverrideMapAsEmpty() {
    String count = "phq_businessProcess_getMiningFilteredRecordDataCount [\"" + MiningProcessJobsTest.C + "\", \"" + MiningProcessJobsTest.E
        + "\", [" + MiningProcessJobsTest.FIELDS + "], true, \"{\\\"dataFilters\\\":[{\\\"fieldQueryInfo\\\":\\\"f0c1-amount\\\","
        + "\\\"operator\\\":\\\">\\\",\\\"value\\\":5000}]}\", \"\", null, null";
    // the events of the orders over 5000
    assertEquals("15", HostSupport.run(count + ", {}]"));
    assertEquals("15", HostSupport.run(count + "]"));
    assertEquals("15", HostSupport.run(count + ", null]"));
  }
}
