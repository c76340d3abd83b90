// Stand-in for the process-mining server's query engine: filters, aggregations and impact factors over an event log.
package com.torneno.processminingclient.service;

import com.torneno.processminingclient.generated.model.AbstractOpenApiSchema;
import com.torneno.processminingclient.generated.model.ActivityFactor;
import com.torneno.processminingclient.generated.model.ActivityFactorType;
import com.torneno.processminingclient.generated.model.ActivityFilter;
import com.torneno.processminingclient.generated.model.AggregatedDataV3;
import com.torneno.processminingclient.generated.model.AggregatedDataV3ColumnsInner;
import com.torneno.processminingclient.generated.model.AggregationFunction;
import com.torneno.processminingclient.generated.model.AggregationOptionsV3;
import com.torneno.processminingclient.generated.model.AggregationRequestV3;
import com.torneno.processminingclient.generated.model.AggregationResultV3;
import com.torneno.processminingclient.generated.model.AggregationResultV3DataInner;
import com.torneno.processminingclient.generated.model.AttributeBinning;
import com.torneno.processminingclient.generated.model.AttributeValueMetric;
import com.torneno.processminingclient.generated.model.CategoricalAttributeFactorType;
import com.torneno.processminingclient.generated.model.CategoricalAttributeFilter;
import com.torneno.processminingclient.generated.model.CategoricalAttributesFactorType;
import com.torneno.processminingclient.generated.model.CategoricalFactor;
import com.torneno.processminingclient.generated.model.DateBinning;
import com.torneno.processminingclient.generated.model.DiscoverImpactFactorsOptions;
import com.torneno.processminingclient.generated.model.DiscoverImpactFactorsRequest;
import com.torneno.processminingclient.generated.model.DiscoverImpactFactorsRequestFactorTypesInner;
import com.torneno.processminingclient.generated.model.DiscoverImpactFactorsResponse;
import com.torneno.processminingclient.generated.model.DurationMetric;
import com.torneno.processminingclient.generated.model.EndpointFilter;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.generated.model.FollowerFactor;
import com.torneno.processminingclient.generated.model.FollowerFactorType;
import com.torneno.processminingclient.generated.model.FollowerFilter;
import com.torneno.processminingclient.generated.model.FrequencyMetric;
import com.torneno.processminingclient.generated.model.GroupingColumn;
import com.torneno.processminingclient.generated.model.GroupingColumnValuesInner;
import com.torneno.processminingclient.generated.model.ImpactFactorData;
import com.torneno.processminingclient.generated.model.ImpactFactorDataImpactFactor;
import com.torneno.processminingclient.generated.model.Pagination;
import com.torneno.processminingclient.generated.model.StartFilter;
import com.torneno.processminingclient.generated.model.TraceDurationFilter;
import com.torneno.processminingclient.generated.model.ValueColumn;
import com.torneno.processminingclient.generated.model.ValuesFromActivity;
import com.torneno.processminingclient.generated.model.ValuesFromFollowers;
import com.torneno.processminingclient.generated.model.ValuesFromSimple;
import com.torneno.processminingclient.generated.model.ValuesFromSimpleV3;
import com.torneno.processminingclient.request.filters.tracefilters.TimeRangeFilter;
import com.torneno.processminingclient.service.EventLogStore.Event;
import com.torneno.processminingclient.service.EventLogStore.Trace;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Answers event-log queries in memory: filter keeps the cases that pass every case and follower
 * filter, and units turns cases into the cases, events or pre-to-succ occurrences a metric is
 * taken over. aggregate groups those units by attribute value or UTC date bin, optionally sorts
 * and pages the groups, and computes each requested metric per group. discoverImpactFactors
 * filters analysis and baseline cases, derives attribute-value, activity and follower-pair factors
 * from the analysis cases, scores each against the baseline, and returns them by descending score,
 * paged. All methods are static and keep no fields, so each call works only on the lists and
 * request passed in.
 */
public final class LogQueries {
  private LogQueries() {
  }

  /** What a metric is computed over: a case, an event, or one pre→succ occurrence. */
  public record Unit(Trace trace, Event event, long time, long duration) {
    Object attribute(String name) {
      return event != null && event.attributes().containsKey(name) ? event.attributes().get(name) : trace.attribute(name);
    }
  }

  // ---- filters ----

  public static List<Trace> filter(List<Trace> log, FilterSet filters) {
    if (filters == null) {
      return log;
    }
    List<Object> all = new ArrayList<>();
    Optional.ofNullable(filters.getCaseFilters()).ifPresent(l -> l.forEach(f -> all.add(f.getActualInstance())));
    Optional.ofNullable(filters.getFollowerFilters()).ifPresent(l -> l.forEach(f -> all.add(f.getActualInstance())));
    return log.stream().filter(t -> all.stream().allMatch(f -> matches(t, f))).toList();
  }

  static boolean matches(Trace t, Object f) {
    if (f instanceof ActivityFilter a) {
      return t.hasActivity(a.getActivity()) != isTrue(a.getInverted());
    } else if (f instanceof CategoricalAttributeFilter c) {
      return c.getValues().contains(text(t.attribute(c.getAttributeName()))) != isTrue(c.getInverted());
    } else if (f instanceof StartFilter s) {
      return (!t.events().isEmpty() && s.getActivities().contains(t.events().get(0).activity())) != isTrue(s.getInverted());
    } else if (f instanceof EndpointFilter e) {
      return (!t.events().isEmpty() && e.getActivities().contains(t.events().get(t.events().size() - 1).activity()))
          != isTrue(e.getInverted());
    } else if (f instanceof com.torneno.processminingclient.generated.model.TimeRangeFilter r) {
      return new TimeRangeFilter(r.getFrom(), r.getTo(), isTrue(r.getStartInRange()), isTrue(r.getEndInRange()),
          isTrue(r.getInverted())).test(t);
    } else if (f instanceof TraceDurationFilter d) {
      return ((d.getMinTraceDuration() == null || t.duration() >= d.getMinTraceDuration())
          && (d.getMaxTraceDuration() == null || t.duration() <= d.getMaxTraceDuration())) != isTrue(d.getInverted());
    } else if (f instanceof FollowerFilter ff) {
      return !followerUnits(t, ff.getPre(), ff.getSucc(), isTrue(ff.getDirect())).isEmpty() != isTrue(ff.getInverted());
    }
    throw new IllegalArgumentException("Unsupported filter: " + f);
  }

  // ---- units ----

  public static List<Unit> units(List<Trace> traces, Object valuesFrom) {
    return traces.stream().flatMap(t -> units(t, valuesFrom).stream()).toList();
  }

  static List<Unit> units(Trace t, Object valuesFrom) {
    if (valuesFrom instanceof ValuesFromActivity a) {
      return eventUnits(t, e -> e.activity().equals(a.getActivity()));
    } else if (valuesFrom instanceof ValuesFromFollowers f) {
      return followerUnits(t, f.getPreActivity(), f.getSuccActivity(), isTrue(f.getDirect()));
    } else if ((valuesFrom instanceof ValuesFromSimpleV3 s && s.getType() == ValuesFromSimpleV3.TypeEnum.ALL_EVENTS)
        || (valuesFrom instanceof ValuesFromSimple s2 && s2.getType() == ValuesFromSimple.TypeEnum.ALL_EVENTS)) {
      return eventUnits(t, e -> true);
    }
    return List.of(new Unit(t, null, t.start(), t.duration()));
  }

  /** Each matching event, lasting until the case's next event. */
  private static List<Unit> eventUnits(Trace t, Predicate<Event> p) {
    List<Unit> out = new ArrayList<>();
    List<Event> ev = t.events();
    for (int i = 0; i < ev.size(); i++) {
      if (p.test(ev.get(i))) {
        long next = i + 1 < ev.size() ? ev.get(i + 1).time() : ev.get(i).time();
        out.add(new Unit(t, ev.get(i), ev.get(i).time(), next - ev.get(i).time()));
      }
    }
    return out;
  }

  /** Each event of pre followed (directly, or later) by succ, lasting from pre to succ. */
  static List<Unit> followerUnits(Trace t, String pre, String succ, boolean direct) {
    List<Unit> out = new ArrayList<>();
    List<Event> ev = t.events();
    for (int i = 0; i < ev.size(); i++) {
      if (!ev.get(i).activity().equals(pre)) {
        continue;
      }
      for (int j = i + 1; j < ev.size() && (j == i + 1 || !direct); j++) {
        if (ev.get(j).activity().equals(succ)) {
          out.add(new Unit(t, ev.get(i), ev.get(i).time(), ev.get(j).time() - ev.get(i).time()));
          break;
        }
      }
    }
    return out;
  }

  // ---- aggregations ----

  public static AggregationResultV3 aggregate(List<Trace> log, AggregationRequestV3 request) {
    List<Unit> units = units(filter(log, request.getFilters()), instance(request.getValuesFrom()));
    Object grouping = instance(request.getGrouping());
    List<Object> metrics = request.getMetrics() == null ? List.of()
        : request.getMetrics().stream().map(AbstractOpenApiSchema::getActualInstance).toList();
    AggregationOptionsV3 options = request.getOptions();

    Map<String, List<Unit>> groups = new LinkedHashMap<>();
    String groupingAttribute = null;
    if (grouping instanceof AttributeBinning b) {
      groupingAttribute = b.getAttribute();
      new TreeMap<>(units.stream().filter(u -> u.attribute(b.getAttribute()) != null)
          .collect(Collectors.groupingBy(u -> text(u.attribute(b.getAttribute()))))).forEach(groups::put);
    } else if (grouping instanceof DateBinning d) {
      groupingAttribute = d.getType().getValue();
      new TreeMap<>(units.stream().collect(Collectors.groupingBy(u -> binStart(u.time(), d.getType()))))
          .forEach((day, us) -> groups.put(binLabel(day, d.getType()), us));
    } else {
      groups.put(null, units);
    }

    List<String> keys = new ArrayList<>(groups.keySet());
    Map<String, Double> firstMetric = new HashMap<>();
    if (grouping != null && options != null) {
      if (options.getSortingOrder() != null && !metrics.isEmpty()) {
        keys.forEach(k -> firstMetric.put(k, metric(groups.get(k), metrics.get(0))));
        Comparator<String> byValue = Comparator.comparingDouble(k -> Optional.ofNullable(firstMetric.get(k)).orElse(0d));
        keys.sort(options.getSortingOrder() == AggregationOptionsV3.SortingOrderEnum.ASCENDING ? byValue : byValue.reversed());
      }
      keys = page(keys, options.getPaging() == null ? null : options.getPaging().getPage(),
          options.getPaging() == null ? null : options.getPaging().getPageLimit());
      if (options.getMaxAmountAttributes() != null && keys.size() > options.getMaxAmountAttributes()) {
        keys = keys.subList(0, options.getMaxAmountAttributes());
      }
    }

    AggregationResultV3 result = new AggregationResultV3();
    result.setData(new ArrayList<>());
    for (Object m : metrics) {
      List<GroupingColumnValuesInner> groupValues = new ArrayList<>();
      List<GroupingColumnValuesInner> values = new ArrayList<>();
      for (String k : keys) {
        Double v = m == metrics.get(0) && firstMetric.containsKey(k) ? firstMetric.get(k) : metric(groups.get(k), m);
        if (v != null || grouping != null) {
          groupValues.add(new GroupingColumnValuesInner(k));
          values.add(new GroupingColumnValuesInner(v == null ? null : BigDecimal.valueOf(v)));
        }
      }
      AggregatedDataV3 data = new AggregatedDataV3();
      data.setColumns(new ArrayList<>());
      if (grouping != null) {
        GroupingColumn gc = new GroupingColumn();
        gc.setAttribute(groupingAttribute);
        gc.setValues(groupValues);
        data.getColumns().add(new AggregatedDataV3ColumnsInner(gc));
      }
      ValueColumn vc = new ValueColumn();
      vc.setValues(values);
      data.getColumns().add(new AggregatedDataV3ColumnsInner(vc));
      result.getData().add(new AggregationResultV3DataInner(data));
    }
    return result;
  }

  /** The value of a frequency (of the units within its duration bounds), duration or attribute-value metric over the units; null if there is none. */
  static Double metric(List<Unit> units, Object metric) {
    if (metric instanceof FrequencyMetric f) {
      units = units.stream().filter(u -> (f.getMinDuration() == null || u.duration() >= f.getMinDuration())
          && (f.getMaxDuration() == null || u.duration() <= f.getMaxDuration())).toList();
      return (double) (f.getCountType() == FrequencyMetric.CountTypeEnum.CASES
          ? units.stream().map(u -> u.trace().id()).distinct().count() : units.size());
    } else if (metric instanceof DurationMetric d) {
      return apply((AggregationFunction) d.getAggregationFunction().getActualInstance(),
          units.stream().map(u -> (double) u.duration()).toList());
    } else if (metric instanceof AttributeValueMetric a) {
      return apply((AggregationFunction) a.getAggregationFunction().getActualInstance(),
          units.stream().map(u -> number(u.attribute(a.getAttribute()))).filter(Objects::nonNull).toList());
    }
    throw new IllegalArgumentException("Unsupported metric: " + metric);
  }

  static Double apply(AggregationFunction fn, List<Double> values) {
    if (values.isEmpty()) {
      return fn == AggregationFunction.SUM ? 0d : null;
    }
    DoubleSummaryStatistics s = values.stream().mapToDouble(Double::doubleValue).summaryStatistics();
    return switch (fn) {
      case MEAN -> s.getAverage();
      case MIN -> s.getMin();
      case MAX -> s.getMax();
      case SUM -> s.getSum();
      case MEDIAN -> {
        List<Double> sorted = values.stream().sorted().toList();
        int n = sorted.size();
        yield n % 2 == 1 ? sorted.get(n / 2) : (sorted.get(n / 2 - 1) + sorted.get(n / 2)) / 2;
      }
    };
  }

  private static LocalDate binStart(long time, DateBinning.TypeEnum type) {
    LocalDate day = LocalDate.ofInstant(Instant.ofEpochMilli(time), ZoneOffset.UTC);
    return switch (type) {
      case BY_DAY -> day;
      case BY_WEEK -> day.minusDays(day.getDayOfWeek().getValue() - 1L);
      case BY_MONTH -> day.withDayOfMonth(1);
    };
  }

  /** Days as 2023-01-31, ISO weeks as 2023-W05, months as "Jan 2023". */
  private static String binLabel(LocalDate start, DateBinning.TypeEnum type) {
    return switch (type) {
      case BY_DAY -> start.toString();
      case BY_WEEK -> String.format("%d-W%02d", start.get(IsoFields.WEEK_BASED_YEAR), start.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
      case BY_MONTH -> start.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH));
    };
  }

  // ---- impact factors ----

  private record Factor(Object factor, Predicate<Trace> present, double scaling) {
  }

  /**
   * For each factor found in the analysis cases: its case count there, the KPI metric over the cases
   * with it, and an impact score. For a duration KPI the score is the metric's excess over the baseline
   * cases without the factor (0 if there are none), times the KPI's occurrences in the cases with it;
   * for a count KPI, whose cases are the analysis cases with its values (e.g. with its activity) and are
   * set against the other baseline cases, it is its count with the factor beyond the others' share. Scores
   * are scaled by the factor type's scaling factor and, if a normalization timeframe is given, brought
   * to that timeframe.
   * <p>
   * With reduction (V4) a duration factor's score is how far the KPI itself would drop if its cases were like the
   * others, not normalized; without (V3) it is the total impact, normalized to the timeframe.
   */
  public static DiscoverImpactFactorsResponse discoverImpactFactors(List<Trace> log, DiscoverImpactFactorsRequest r,
      boolean reduction) {
    List<Trace> analysis = filter(log, r.getAnalysisFilters());
    List<Trace> baseline = filter(log, r.getBaselineFilters());
    Object valuesFrom = instance(r.getKpi().getValuesFrom());
    Object metric = instance(r.getKpi().getMetric());
    DiscoverImpactFactorsOptions options = r.getOptions();
    long span = analysis.stream().mapToLong(Trace::end).max().orElse(0) - analysis.stream().mapToLong(Trace::start).min().orElse(0);
    if (!(metric instanceof DurationMetric)) {
      analysis = analysis.stream().filter(t -> !units(t, valuesFrom).isEmpty()).toList();
      Set<Trace> kpiCases = new HashSet<>(analysis);
      baseline = baseline.stream().filter(t -> !kpiCases.contains(t)).toList();
    }
    List<Unit> analysisUnits = units(analysis, valuesFrom);
    List<Unit> baselineUnits = units(baseline, valuesFrom);
    Double analysisMetric = metric instanceof DurationMetric || baseline.isEmpty() ? null : metric(analysisUnits, metric);

    List<ImpactFactorData> out = new ArrayList<>();
    for (Factor f : factors(r.getFactorTypes(), analysis)) {
      List<Trace> withA = analysis.stream().filter(f.present()).toList();
      if (withA.isEmpty()) {
        continue;
      }
      List<Trace> withB = baseline.stream().filter(f.present()).toList();
      List<Unit> unitsWith = units(withA, valuesFrom);
      double score;
      Double value = metric(unitsWith, metric);
      if (metric instanceof DurationMetric) {
        Double without = metric(units(baseline.stream().filter(f.present().negate()).toList(), valuesFrom), metric);
        score = value == null || without == null ? 0 : (value - without) * unitsWith.size()
            / (reduction ? analysisUnits.size() : 1);
      } else {
        score = value - (baseline.isEmpty() ? 0d : analysisMetric * withB.size() / baseline.size());
      }
      score *= f.scaling();
      if (!reduction && options != null && options.getNormalizationTimeframe() != null && span > 0) {
        score *= (double) options.getNormalizationTimeframe() / span;
      }
      ImpactFactorData d = new ImpactFactorData();
      d.setImpactFactor(new ImpactFactorDataImpactFactor(f.factor()));
      d.setCount((long) withA.size());
      d.setMetric(value == null ? null : Math.round(value));
      d.setImpactScore(score);
      Map<String, Double> extra = new HashMap<>();
      extra.put("casesInAnalysis", (double) analysis.size());
      extra.put("casesWithFactorInAnalysis", (double) withA.size());
      extra.put("casesInBaseline", (double) baseline.size());
      extra.put("casesWithFactorInBaseline", (double) withB.size());
      extra.put("occurrencesInAnalysis", (double) analysisUnits.size());
      extra.put("occurrencesWithFactorInAnalysis", (double) unitsWith.size());
      extra.put("occurrencesInBaseline", (double) baselineUnits.size());
      extra.put("potentialSavings", score);
      d.setAdditionalMetrics(extra);
      out.add(d);
    }
    out.sort(Comparator.comparingDouble(ImpactFactorData::getImpactScore).reversed());
    DiscoverImpactFactorsResponse response = new DiscoverImpactFactorsResponse();
    Pagination paging = options == null ? null : options.getPaging();
    response.setFactors(page(out, paging == null ? null : paging.getPage(), paging == null ? null : paging.getPageLimit()));
    return response;
  }

  private static Collection<Factor> factors(List<DiscoverImpactFactorsRequestFactorTypesInner> types, List<Trace> cases) {
    Map<String, Factor> factors = new LinkedHashMap<>();
    for (DiscoverImpactFactorsRequestFactorTypesInner type : Optional.ofNullable(types).orElse(List.of())) {
      Object t = type.getActualInstance();
      if (t instanceof CategoricalAttributeFactorType c) {
        attributeFactors(factors, cases, List.of(c.getAttributeName()));
      } else if (t instanceof CategoricalAttributesFactorType c) {
        List<String> exclude = Optional.ofNullable(c.getAttributeNamesToExclude()).orElse(List.of());
        // every categorical (non-numeric) case or event attribute not excluded
        attributeFactors(factors, cases, cases.stream().flatMap(x -> Stream.concat(x.attributes().entrySet().stream(),
                x.events().stream().flatMap(e -> e.attributes().entrySet().stream())))
            .filter(e -> !(e.getValue() instanceof Number) && !exclude.contains(e.getKey())).map(Map.Entry::getKey)
            .distinct().sorted().toList());
      } else if (t instanceof ActivityFactorType a) {
        double scaling = Optional.ofNullable(a.getScalingFactor()).orElse(1d);
        List<String> activities = a.getActivityName() != null ? List.of(a.getActivityName()) : activities(cases);
        activities.forEach(act -> {
          ActivityFactor af = new ActivityFactor();
          af.setActivityName(act);
          factors.putIfAbsent("A:" + act, new Factor(af, x -> x.hasActivity(act), scaling));
        });
      } else if (t instanceof FollowerFactorType f) {
        boolean direct = !Boolean.FALSE.equals(f.getIsDirect());
        double scaling = Optional.ofNullable(f.getScalingFactor()).orElse(1d);
        Set<List<String>> pairs = f.getFromActivity() != null && f.getToActivity() != null
            ? Set.of(List.of(f.getFromActivity(), f.getToActivity())) : directFollowers(cases);
        for (List<String> p : pairs) {
          boolean repetition = p.get(0).equals(p.get(1));
          if (f.getRepetitionFilter() == null
              || repetition == (f.getRepetitionFilter() == FollowerFactorType.RepetitionFilterEnum.ONLY_REPETITIONS)) {
            FollowerFactor ff = new FollowerFactor();
            ff.setFromActivity(p.get(0));
            ff.setToActivity(p.get(1));
            factors.putIfAbsent("F:" + p, new Factor(ff, x -> !followerUnits(x, p.get(0), p.get(1), direct).isEmpty(), scaling));
          }
        }
      }
    }
    return factors.values();
  }

  private static void attributeFactors(Map<String, Factor> factors, List<Trace> cases, List<String> names) {
    for (String name : names) {
      cases.stream().flatMap(x -> values(x, name).stream()).distinct().sorted()
          .forEach(value -> {
            CategoricalFactor cf = new CategoricalFactor();
            cf.setAttributeName(name);
            cf.setValue(value);
            factors.putIfAbsent("C:" + name + "=" + value, new Factor(cf, x -> values(x, name).contains(value), 1d));
          });
    }
  }

  /** The values a case holds for an attribute: its own, or else those of any of its events. */
  private static Set<String> values(Trace x, String name) {
    Object own = x.attributes().get(name);
    return own != null ? Set.of(text(own)) : x.events().stream().map(e -> e.attributes().get(name))
        .filter(Objects::nonNull).map(LogQueries::text).collect(Collectors.toSet());
  }

  // ---- helpers ----

  /** The activities of the cases, sorted, each once. */
  public static List<String> activities(List<Trace> traces) {
    return traces.stream().flatMap(t -> t.events().stream()).map(Event::activity).distinct().sorted().toList();
  }

  /** Per activity, the number of cases that contain it, by activity name. */
  public static Map<String, Long> caseCounts(List<Trace> traces) {
    return traces.stream().flatMap(t -> t.events().stream().map(Event::activity).distinct())
        .collect(Collectors.groupingBy(a -> a, TreeMap::new, Collectors.counting()));
  }

  /** The pairs of activities where one directly follows the other in a case, sorted by from and to activity. */
  public static Set<List<String>> directFollowers(List<Trace> traces) {
    Set<List<String>> pairs = new TreeSet<>(Comparator.comparing((List<String> p) -> p.get(0)).thenComparing(p -> p.get(1)));
    traces.forEach(t -> {
      for (int i = 0; i + 1 < t.events().size(); i++) {
        pairs.add(List.of(t.events().get(i).activity(), t.events().get(i + 1).activity()));
      }
    });
    return pairs;
  }

  static Object instance(AbstractOpenApiSchema wrapper) {
    return wrapper == null ? null : wrapper.getActualInstance();
  }

  public static <T> List<T> page(List<T> items, Integer page, Integer limit) {
    if (limit == null) {
      return items;
    }
    int from = Math.min(items.size(), (page == null ? 0 : page) * limit);
    return items.subList(from, Math.min(items.size(), from + limit));
  }

  static boolean isTrue(Boolean b) {
    return Boolean.TRUE.equals(b);
  }

  /** Attribute values as text; a missing value is the empty text. */
  public static String text(Object value) {
    return value == null ? "" : String.valueOf(value);
  }

  static Double number(Object value) {
    if (value instanceof Number n) {
      return n.doubleValue();
    }
    try {
      return value == null ? null : Double.valueOf(value.toString());
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
