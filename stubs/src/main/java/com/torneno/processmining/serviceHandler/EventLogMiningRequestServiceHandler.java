// Stand-in for the platform's process-mining request handler: computes its results from the logs in EventLogStore.
package com.torneno.processmining.serviceHandler;

import com.torneno.core.expr.portable.Value;
import com.torneno.processmining.utils.ProcessMiningClientResult;
import com.torneno.processminingclient.error.ProcessMiningClientException;
import com.torneno.processminingclient.generated.model.ExploreAttributesRequest;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.generated.model.ModelDiscoveryRequest;
import com.torneno.processminingclient.request.DiscoverCasesRequest;
import com.torneno.processminingclient.service.EventLogStore;
import com.torneno.processminingclient.service.EventLogStore.Event;
import com.torneno.processminingclient.service.EventLogStore.Trace;
import com.torneno.processminingclient.service.LogQueries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class EventLogMiningRequestServiceHandler implements MiningRequestServiceHandler {

  private interface Query {
    Object answer() throws ProcessMiningClientException;
  }

  private static ProcessMiningClientResult run(Query query) {
    try {
      return ProcessMiningClientResult.successResult(Value.valueOf(query.answer()));
    } catch (ProcessMiningClientException | RuntimeException e) {
      return ProcessMiningClientResult.errorResult(e.getMessage());
    }
  }

  @Override
  public ProcessMiningClientResult exploreAttributes(ExploreAttributesRequest request, String logId) {
    return run(() -> {
      List<Trace> traces = LogQueries.filter(EventLogStore.get(logId), request.getFilters());
      List<String> names = request.getAttributeCategories() != null ? request.getAttributeCategories()
          : traces.stream().flatMap(t -> t.attributes().keySet().stream()).distinct().sorted().toList();
      String search = request.getSearchTerm() == null ? "" : request.getSearchTerm().toLowerCase(Locale.ROOT);
      List<Map<String, Object>> rows = new ArrayList<>();
      for (String name : names) {
        Map<String, List<Trace>> byValue = traces.stream().filter(t -> t.attribute(name) != null)
            .collect(Collectors.groupingBy(t -> LogQueries.text(t.attribute(name)), TreeMap::new, Collectors.toList()));
        byValue.forEach((value, cases) -> {
          if ((name + " " + value).toLowerCase(Locale.ROOT).contains(search)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("attribute", name);
            row.put("value", value);
            if (!Boolean.FALSE.equals(request.getQueryValueCounts())) {
              row.put("caseCount", cases.size());
            }
            row.put("averageDuration", cases.stream().mapToLong(Trace::duration).average().orElse(0));
            rows.add(row);
          }
        });
      }
      Map<String, Object> result = new LinkedHashMap<>();
      result.put("totalCount", rows.size());
      result.put("data", LogQueries.page(rows, request.getPage(), request.getPageSize()));
      return result;
    });
  }

  @Override
  public ProcessMiningClientResult getCases(DiscoverCasesRequest request) {
    return run(() -> Map.of("total", EventLogStore.get(request.miningRequest().logId()).stream()
        .filter(t -> request.miningRequest().filters().stream().allMatch(f -> f.test(t))).count()));
  }

  @Override
  public ProcessMiningClientResult getDiscoveredModelV3(ModelDiscoveryRequest request, String logId) {
    return run(() -> {
      List<Trace> traces = LogQueries.filter(EventLogStore.get(logId), request.getFilters());
      Map<String, Map<String, Object>> activities = new TreeMap<>();
      LogQueries.caseCounts(traces).forEach((activity, cases) -> activities.put(activity, Map.of("caseCount", cases)));
      Set<List<String>> edges = LogQueries.directFollowers(traces);
      return Map.of("activityPerformanceStatistics", activities,
          "directFollowerStatistics", Map.of("directFollowers",
              edges.stream().map(e -> Map.of("fromEvent", e.get(0), "toEvent", e.get(1))).toList()));
    });
  }

  @Override
  public ProcessMiningClientResult getConformance(FilterSet filters, String logId) {
    return run(() -> {
      List<Trace> traces = LogQueries.filter(EventLogStore.get(logId), filters);
      Map<List<String>, Long> variants = traces.stream()
          .collect(Collectors.groupingBy(t -> t.events().stream().map(Event::activity).toList(), Collectors.counting()));
      List<String> reference = variants.entrySet().stream().max(Map.Entry.<List<String>, Long>comparingByValue()
          .thenComparing(e -> String.join(">", e.getKey()), Comparator.reverseOrder())).map(Map.Entry::getKey).orElse(List.of());
      long conforming = variants.getOrDefault(reference, 0L);
      Map<String, Object> result = new LinkedHashMap<>();
      result.put("totalCases", traces.size());
      result.put("conformingCases", conforming);
      result.put("conformanceRate", traces.isEmpty() ? 0d : (double) conforming / traces.size());
      result.put("referenceVariant", reference);
      return result;
    });
  }
}
