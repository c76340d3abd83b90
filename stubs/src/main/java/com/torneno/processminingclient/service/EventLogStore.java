// Stand-in for the process-mining server's event-log storage: the logs loaded by mining sync jobs, in memory.
package com.torneno.processminingclient.service;

import com.torneno.processminingclient.error.ProcessMiningClientException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class EventLogStore {
  private static final Map<String, List<Trace>> LOGS = new ConcurrentHashMap<>();

  private EventLogStore() {
  }

  /**
   * Replaces the log. Each event holds "caseId", "activity", "timestamp" (millis) and its attributes;
   * each case holds "caseId" and its attributes. Events of a case are kept in time order.
   */
  public static void put(String logId, List<Map<String, Object>> events, List<Map<String, Object>> cases) {
    Map<String, Trace> traces = new LinkedHashMap<>();
    for (Map<String, Object> c : cases) {
      Map<String, Object> attributes = new HashMap<>(c);
      attributes.remove("caseId");
      traces.put(String.valueOf(c.get("caseId")), new Trace(String.valueOf(c.get("caseId")), attributes, new ArrayList<>()));
    }
    for (Map<String, Object> e : events) {
      String caseId = String.valueOf(e.get("caseId"));
      Map<String, Object> attributes = new HashMap<>(e);
      attributes.keySet().removeAll(List.of("caseId", "activity", "timestamp"));
      Object ts = e.get("timestamp");
      long time = ((Number) ts).longValue();
      traces.computeIfAbsent(caseId, id -> new Trace(id, new HashMap<>(), new ArrayList<>()))
          .events().add(new Event(String.valueOf(e.get("activity")), time, attributes));
    }
    traces.values().forEach(t -> t.events().sort(Comparator.comparingLong(Event::time)));
    LOGS.put(logId, new ArrayList<>(traces.values()));
  }

  public static void remove(String logId) {
    LOGS.remove(logId);
  }

  public static List<Trace> get(String logId) throws ProcessMiningClientException {
    List<Trace> log = LOGS.get(logId);
    if (log == null) {
      throw ProcessMiningClientException.logNotFound(logId);
    }
    return log;
  }

  public record Event(String activity, long time, Map<String, Object> attributes) {
  }

  public record Trace(String id, Map<String, Object> attributes, List<Event> events) {
    public long start() {
      return events.isEmpty() ? 0 : events.get(0).time();
    }

    public long end() {
      return events.isEmpty() ? 0 : events.get(events.size() - 1).time();
    }

    public long duration() {
      return end() - start();
    }

    public boolean hasActivity(String activity) {
      return events.stream().anyMatch(e -> e.activity().equals(activity));
    }

    /** A case attribute, or else the first value the case's events hold for that name. */
    public Object attribute(String name) {
      return attributes.containsKey(name) ? attributes.get(name)
          : events.stream().map(e -> e.attributes().get(name)).filter(Objects::nonNull).findFirst().orElse(null);
    }
  }
}
