/*
 * Tests three messaging pieces on hand-built entities. InsightWarningsProcessor re-flags insights
 * against the current activities and attribute values, and saves the changed ones through a
 * MiningInsightService built as a dynamic proxy. InvalidScopeCalculator reports a view's filters
 * on missing activities, attributes and values, under a toggle client that allowInvalid fixes.
 * ProcessHqKafkaMessageHandler is checked to round-trip a MiningProcessUpdatedMessage and to mark
 * unreadable bytes. NOW and ATTRIBUTES are the shared current data: two activities, and a region
 * attribute whose only values are North and South.
 */
package com.torneno.processHq.messaging.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.messaging.ProcessHqKafkaMessageHandler;
import com.torneno.processHq.persistence.entities.MiningActivityFilter;
import com.torneno.processHq.persistence.entities.MiningCategoricalAttributeFilter;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.WarnFlagOption;
import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.processHq.persistence.entities.finding.MiningDirectSequenceFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.persistence.service.MiningInsightService;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MessagingRulesTest {
  /**
   * Only activities() of this pair is read here, so its second part is left null; attribute values
   * come from ATTRIBUTES instead.
   */
  private static final MiningProcessAttributeAndActivitiesGetter.ActivitiesAndAttributes NOW =
      new MiningProcessAttributeAndActivitiesGetter.ActivitiesAndAttributes(Set.of("Create Order", "Ship Goods"), null);
  private static final Map<String, Set<String>> ATTRIBUTES = Map.of("region", Set.of("North", "South"));

  /**
   * Builds an insight with a starting warn flag and a single finding, which is the finding the
   * processor checks against current data.
   */
  private static MiningInsight insight(WarnFlagOption option, MiningInsightFinding finding) {
    MiningInsight insight = new MiningInsight();
    insight.setWarnFlagOption(option);
    insight.setInsightFindings(List.of(finding));
    return insight;
  }

  private static MiningActivityFinding activity(String name) {
    MiningActivityFinding finding = new MiningActivityFinding();
    finding.setActivity(name);
    return finding;
  }

  private static MiningCategoricalAttributeFinding attribute(String name, String value) {
    MiningCategoricalAttributeFinding finding = new MiningCategoricalAttributeFinding();
    finding.setAttributeName(name);
    finding.setAttributeValue(value);
    return finding;
  }

  @Test
  void insightWarningsFollowTheCurrentData() throws Exception {
    List<Object> saved = new ArrayList<>();
    // Any call other than updateInsights fails the test. The insights passed in are collected in
    // saved, so the test can see both what was written and whether anything was.
    MiningInsightService service = (MiningInsightService) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {MiningInsightService.class}, (proxy, method, args) -> {
          assertEquals("updateInsights", method.getName());
          saved.addAll((List<?>) args[0]);
          return null;
        });
    MiningDirectSequenceFinding sequence = new MiningDirectSequenceFinding();
    sequence.setFromActivity("Create Order");
    sequence.setToActivity("Ship Goods");
    // Cancel Order is not among the current activities, so this insight goes from NONE to
    // INVALIDATED.
    MiningInsight goneActivity = insight(WarnFlagOption.NONE, activity("Cancel Order"));
    // East is not a current region value, so STALE turns to INVALIDATED.
    MiningInsight goneValue = insight(WarnFlagOption.STALE, attribute("region", "East"));
    // priority is not a current attribute at all, and invalidation replaces KPI_EDITED.
    MiningInsight goneAttribute = insight(WarnFlagOption.KPI_EDITED, attribute("priority", "High"));
    // North exists again, so INVALIDATED is lifted, but only to STALE and not to NONE.
    MiningInsight backAgain = insight(WarnFlagOption.INVALIDATED, attribute("region", "North"));
    // Both activities of the sequence exist, so KPI_EDITED stays. It is still saved and counted,
    // as the two asserts below show.
    MiningInsight edited = insight(WarnFlagOption.KPI_EDITED, sequence);
    // Reject Order is still missing and the flag is already INVALIDATED, so nothing changes.
    MiningInsight stillInvalid = insight(WarnFlagOption.INVALIDATED, activity("Reject Order"));

    long updated = new InsightWarningsProcessor(service).validateAndUpdate(NOW, ATTRIBUTES,
        List.of(goneActivity, goneValue, goneAttribute, backAgain, edited, stillInvalid));

    // 5 is every insight except stillInvalid, and they are saved in input order.
    assertEquals(5, updated);
    assertEquals(List.of(goneActivity, goneValue, goneAttribute, backAgain, edited), saved);
    assertEquals(WarnFlagOption.INVALIDATED, goneActivity.getWarnFlagOption());
    assertEquals(WarnFlagOption.INVALIDATED, goneValue.getWarnFlagOption());
    assertEquals(WarnFlagOption.INVALIDATED, goneAttribute.getWarnFlagOption());
    assertEquals(WarnFlagOption.STALE, backAgain.getWarnFlagOption());
    assertEquals(WarnFlagOption.KPI_EDITED, edited.getWarnFlagOption());
    assertEquals(WarnFlagOption.INVALIDATED, stillInvalid.getWarnFlagOption());
    // nothing changed: no save at all
    saved.clear();
    // With only the unchanged insight, the result is 0 and updateInsights is never called.
    assertEquals(0, new InsightWarningsProcessor(service).validateAndUpdate(NOW, ATTRIBUTES, List.of(stillInvalid)));
    assertTrue(saved.isEmpty());
  }

  /** A toggle client on which only the allow-invalid-views toggle is set, to the given value. */
  private static FeatureToggleClient allowInvalid(boolean on) {
    // Every key except the allow-invalid-views key reads as off, whatever the value of on.
    return new FeatureToggleClient(null) {
      @Override
      public boolean isFeatureEnabled(String key) {
        return on && "ae.mining-acceleration.allow-invalid-views-and-kpis".equals(key);
      }
    };
  }

  @Test
  void scopeValidityIgnoresRemovedActivitiesAndValuesOnlyWhenInvalidViewsAreAllowed() {
    MiningFilterGroup group = new MiningFilterGroup();
    MiningActivityFilter cancel = new MiningActivityFilter();
    cancel.setActivityName("Cancel Order");
    group.setActivityFilters(List.of(cancel));
    MiningCategoricalAttributeFilter region = new MiningCategoricalAttributeFilter();
    region.setAttributeName("region");
    // Filter values are stored encoded as bytes. North exists and Mars does not.
    region.setValues(MiningCategoricalAttributeFilter.encodeFilterValuesToByte(List.of("North", "Mars")));
    MiningCategoricalAttributeFilter priority = new MiningCategoricalAttributeFilter();
    priority.setAttributeName("priority");
    priority.setValues(MiningCategoricalAttributeFilter.encodeFilterValuesToByte(List.of("High")));
    group.setCategoricalAttributeFilters(Set.of(region, priority));
    MiningScope scope = new MiningScope();
    scope.setMiningFilterGroup(group);
    InvalidScopeCalculator calculator = new InvalidScopeCalculator();

    // With the toggle off, the missing activity, the missing attribute and the missing value Mars
    // are each reported, while North is not.
    var strict = calculator.calculateValidity(scope, NOW.activities(), ATTRIBUTES, allowInvalid(false));
    assertEquals(Set.of("Cancel Order"), strict.invalidActivities());
    assertEquals(Set.of("priority"), strict.invalidAttributes());
    assertEquals(Map.of("region", Set.of("Mars")), strict.invalidAttributeValues());

    // With the toggle on, missing activities and values are not reported, but
    // containsRemovedFilters is still set.
    var lenient = calculator.calculateValidity(scope, NOW.activities(), ATTRIBUTES, allowInvalid(true));
    assertTrue(lenient.invalidActivities().isEmpty());
    assertTrue(lenient.invalidAttributeValues().isEmpty());
    assertTrue(lenient.containsRemovedFilters());

    // With priority dropped, the flag clears even though Cancel Order and Mars remain. So under
    // the toggle, the flag in this test follows the missing attribute.
    group.setCategoricalAttributeFilters(Set.of(region));
    assertFalse(calculator.calculateValidity(scope, NOW.activities(), ATTRIBUTES, allowInvalid(true)).containsRemovedFilters());
  }

  @Test
  void processUpdatedMessagesRoundTripAndMalformedOnesAreMarked() {
    ProcessHqKafkaMessageHandler handler = new ProcessHqKafkaMessageHandler();
    // A fixed date is used so that the read-back start date can be compared for equality.
    Date start = new Date(1_700_000_000_000L);
    MiningProcessUpdatedMessage back = handler.fromKafkaMessageValue(
        handler.toKafkaMessageValue(new MiningProcessUpdatedMessage("log-1", 7L, "uuid-1", start)));
    assertEquals("log-1", back.getLogId());
    assertEquals(7L, back.getMiningProcessId());
    assertEquals(start, back.getJobStartDate());
    // Bytes that are not JSON give a message with a null log id and process id -1 instead of an
    // exception.
    MiningProcessUpdatedMessage bad = handler.fromKafkaMessageValue("{not json".getBytes(StandardCharsets.UTF_8));
    assertNull(bad.getLogId());
    assertEquals(-1L, bad.getMiningProcessId());
  }
}
