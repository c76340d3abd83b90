// Stand-in for the platform's expression functions that the KPI alert request generation evaluates: cast, and the
// rules that build one aggregation request per KPI over its view's filters and alerting period, and a view's statistics.
package com.torneno.processminingclient.service;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiCountOption;
import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiMeasureOption;
import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupAnalysisTimePeriod;
import com.torneno.processHq.dtoConverters.ProcessMiningFilterGroupConverter;
import com.torneno.processmining.dtoconverters.ModelValues;
import com.torneno.processminingclient.generated.model.ActivityFilter;
import com.torneno.processminingclient.generated.model.AggregationFunction;
import com.torneno.processminingclient.generated.model.AggregationRequestV3;
import com.torneno.processminingclient.generated.model.AggregationRequestV3MetricsInner;
import com.torneno.processminingclient.generated.model.AggregationRequestV3ValuesFrom;
import com.torneno.processminingclient.generated.model.AttributeValueMetric;
import com.torneno.processminingclient.generated.model.CategoricalAttributeFilter;
import com.torneno.processminingclient.generated.model.DurationMetric;
import com.torneno.processminingclient.generated.model.DurationMetricAggregationFunction;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.generated.model.FilterSetCaseFiltersInner;
import com.torneno.processminingclient.generated.model.FilterSetFollowerFiltersInner;
import com.torneno.processminingclient.generated.model.FollowerFilter;
import com.torneno.processminingclient.generated.model.FrequencyMetric;
import com.torneno.processminingclient.generated.model.TimeRangeFilter;
import com.torneno.processminingclient.generated.model.TraceDurationFilter;
import com.torneno.processminingclient.generated.model.ValuesFromActivity;
import com.torneno.processminingclient.generated.model.ValuesFromFollowers;
import com.torneno.processminingclient.generated.model.ValuesFromSimpleV3;
import com.torneno.type.cdt.value.ProcessMiningActivityCountKpiDto;
import com.torneno.type.cdt.value.ProcessMiningAttributeCountKpiDto;
import com.torneno.type.cdt.value.ProcessMiningAutomationKpiDto;
import com.torneno.type.cdt.value.ProcessMiningCaseDurationSlaKpiDto;
import com.torneno.type.cdt.value.ProcessMiningCountKpiDto;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningDurationKpiDto;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;
import com.torneno.type.cdt.value.ProcessMiningNumericAttributeStatisticKpiDto;
import com.torneno.type.cdt.value.ProcessMiningSequenceCountKpiDto;
import com.torneno.type.cdt.value.ProcessMiningSlaKpiDto;
import com.torneno.type.cdt.value.ProcessMiningStatisticKpiDto;
import com.torneno.type.cdt.value.bridge.FieldAddressableValue;

import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public final class KpiAggregationRequestFunctions {
  private KpiAggregationRequestFunctions() {
  }

  /** cast(type, value): the value in that type; a type name ending in ?list is the list of its element type. */
  public static final class Cast extends Function {
    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) {
      Type<?> type = (Type<?>) args[0].getValue();
      QName name = type.getQName();
      if (!type.isList() && name.getLocalPart().endsWith("?list")) {
        String element = name.getLocalPart().substring(0, name.getLocalPart().length() - 5);
        type = Type.getType(new QName(name.getNamespaceURI(), element)).listOf();
      }
      return type.cast(args[1], null);
    }
  }

  /**
   * One request per KPI over its view's filters (filterGroupsByKpi by KPI id) within the group's custom period;
   * {request: [one per KPI]}.
   */
  public static final class BuildForCustomKpis extends Function {
    public BuildForCustomKpis() {
      setKeywords("kpis", "filterGroupsByKpi", "useKpiFilterMap", "useKpiAggregation");
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
      ImmutableDictionary groups = (ImmutableDictionary) args[1].getValue();
      List<Object> requests = new ArrayList<>();
      for (Object kpiRecord : (Object[]) args[0].getValue()) {
        ProcessMiningCustomKpiDto kpi = new ProcessMiningCustomKpiDto(Value.valueOf(kpiRecord));
        ProcessMiningFilterGroup group = new ProcessMiningFilterGroup(groups.getValue(String.valueOf(kpi.getId())));
        requests.add(ModelValues.write(request(kpi, group)));
      }
      return Type.MAP.valueOf(ImmutableDictionary.of(Map.of("request", requests)));
    }
  }

  /** The requests of the view's case count and event count over its filters within its period: [cases, events]. */
  public static final class BuildForScopeStatistics extends Function {
    public BuildForScopeStatistics() {
      setKeywords("filterGroup", "logId", "grouping");
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) {
      ProcessMiningFilterGroup group = new ProcessMiningFilterGroup(args[0]);
      return Value.valueOf(List.of(
          ModelValues.write(request(filters(group), allOf(ValuesFromSimpleV3.TypeEnum.ALL_CASES), frequency(FrequencyMetric.CountTypeEnum.CASES))),
          ModelValues.write(request(filters(group), allOf(ValuesFromSimpleV3.TypeEnum.ALL_EVENTS), frequency(FrequencyMetric.CountTypeEnum.OCCURRENCES)))));
    }
  }

  /**
   * A count KPI counts the cases (or occurrences) of its activity, attribute value or sequence; a duration KPI measures
   * its cases, activity or sequence; an SLA KPI counts the cases, or occurrences of its activity or sequence, over (or
   * within) its limit; a statistic KPI measures its numeric attribute.
   */
  private static AggregationRequestV3 request(ProcessMiningCustomKpiDto kpi, ProcessMiningFilterGroup group)
      throws ScriptException {
    FilterSet filters = filters(group);
    Object metric = frequency(FrequencyMetric.CountTypeEnum.CASES);
    Object valuesFrom = allOf(ValuesFromSimpleV3.TypeEnum.ALL_CASES);
    Object kpiType = kpi.getKpiType();
    if (kpiType instanceof ProcessMiningCountKpiDto count) {
      boolean occurrences = count.getCountOption() == ProcessMiningCustomKpiCountOption.OCCURRENCE;
      metric = frequency(occurrences ? FrequencyMetric.CountTypeEnum.OCCURRENCES : FrequencyMetric.CountTypeEnum.CASES);
      for (Object config : count.getCountConfigs() == null ? List.of() : count.getCountConfigs()) {
        if (config instanceof ProcessMiningAttributeCountKpiDto a) {
          filters.getCaseFilters().add(new FilterSetCaseFiltersInner(new CategoricalAttributeFilter().type(CategoricalAttributeFilter.TypeEnum.ATTRIBUTE_FILTER)
              .attributeName(a.getAttributeCategory()).values(List.of(a.getAttributeValue()))));
        } else if (occurrences) {
          valuesFrom = occurrencesOf(config);
        } else if (config instanceof ProcessMiningActivityCountKpiDto a) {
          filters.getCaseFilters().add(new FilterSetCaseFiltersInner(new ActivityFilter().type(ActivityFilter.TypeEnum.ACTIVITY_FILTER).activity(a.getActivity())));
        } else if (config instanceof ProcessMiningSequenceCountKpiDto s) {
          filters.setFollowerFilters(new ArrayList<>(filters.getFollowerFilters()));
          filters.getFollowerFilters().add(new FilterSetFollowerFiltersInner(new FollowerFilter().type(FollowerFilter.TypeEnum.FOLLOWER_FILTER)
              .pre(s.getFromActivity()).succ(s.getToActivity()).direct(!Boolean.FALSE.equals(s.getDirect()))));
        }
      }
    } else if (kpiType instanceof ProcessMiningDurationKpiDto duration) {
      metric = new DurationMetric().type(DurationMetric.TypeEnum.DURATION).aggregationFunction(function(duration.getMeasureOption()));
      valuesFrom = occurrencesOf(duration.getDurationConfig());
    } else if (kpiType instanceof ProcessMiningStatisticKpiDto statistic
        && statistic.getStatisticConfig() instanceof ProcessMiningNumericAttributeStatisticKpiDto attribute) {
      metric = new AttributeValueMetric().type(AttributeValueMetric.TypeEnum.ATTRIBUTE).attribute(attribute.getAttributeCategory())
          .aggregationFunction(function(statistic.getMeasureOption()));
    } else if (kpiType instanceof ProcessMiningSlaKpiDto sla) {
      long limit = (long) (sla.getDuration() * ChronoUnit.valueOf(sla.getDurationUnits().name()).getDuration().toMillis());
      boolean violation = Boolean.TRUE.equals(sla.getIsViolation());
      if (sla.getSlaConfig() == null || sla.getSlaConfig() instanceof ProcessMiningCaseDurationSlaKpiDto) {
        // the cases over the limit (violations) or within it
        filters.getCaseFilters().add(new FilterSetCaseFiltersInner(new TraceDurationFilter()
            .type(TraceDurationFilter.TypeEnum.TRACE_DURATION_FILTER).minTraceDuration(limit + 1).inverted(!violation)));
      } else {
        // an activity or sequence SLA: its occurrences over the limit (violations) or within it, then the opposite count
        FrequencyMetric over = frequency(FrequencyMetric.CountTypeEnum.OCCURRENCES).minDuration(limit + 1);
        FrequencyMetric within = frequency(FrequencyMetric.CountTypeEnum.OCCURRENCES).maxDuration(limit);
        return request(filters, occurrencesOf(sla.getSlaConfig()), violation ? over : within, violation ? within : over);
      }
    } else if (kpiType instanceof ProcessMiningAutomationKpiDto) {
      // the view's events; the automated share needs the process's automation field, which the KPI does not carry
      metric = frequency(FrequencyMetric.CountTypeEnum.OCCURRENCES);
      valuesFrom = allOf(ValuesFromSimpleV3.TypeEnum.ALL_EVENTS);
    } else {
      throw new ScriptException("No aggregation request for the KPI " + kpi.getName());
    }
    return request(filters, valuesFrom, metric);
  }

  /** The view's filters, with its custom period when it has one. */
  private static FilterSet filters(ProcessMiningFilterGroup group) {
    FilterSet filters = ProcessMiningFilterGroupConverter.convertFilterGroupToFilterSet(
        ProcessMiningFilterGroupConverter.convertToFilterGroup(group));
    if (group.getAnalysisTimePeriod() == ProcessMiningFilterGroupAnalysisTimePeriod.CUSTOM) {
      filters.getCaseFilters().add(new FilterSetCaseFiltersInner(new TimeRangeFilter().type(TimeRangeFilter.TypeEnum.TIME_RANGE_FILTER)
          .from(group.getCustomStartTimePeriod().getTime()).to(group.getCustomEndTimePeriod().getTime()).endInRange(true)));
    }
    return filters;
  }

  private static AggregationRequestV3 request(FilterSet filters, Object valuesFrom, Object... metrics) {
    return new AggregationRequestV3().filters(filters).metrics(Arrays.stream(metrics).map(AggregationRequestV3MetricsInner::new).toList())
        .valuesFrom(new AggregationRequestV3ValuesFrom(valuesFrom));
  }

  private static FrequencyMetric frequency(FrequencyMetric.CountTypeEnum countType) {
    return new FrequencyMetric().type(FrequencyMetric.TypeEnum.FREQUENCY).countType(countType);
  }

  private static ValuesFromSimpleV3 allOf(ValuesFromSimpleV3.TypeEnum type) {
    return new ValuesFromSimpleV3().type(type);
  }

  /** The occurrences of the activity or sequence a KPI config names (a sequence is direct unless it says not); else all cases. */
  private static Object occurrencesOf(Object config) {
    FieldAddressableValue c = (FieldAddressableValue) config;
    if (c != null && c.get("activity") != null) {
      return new ValuesFromActivity().type(ValuesFromActivity.TypeEnum.EVENT).activity((String) c.get("activity"));
    } else if (c != null && c.get("fromActivity") != null) {
      return new ValuesFromFollowers().type(ValuesFromFollowers.TypeEnum.FOLLOWER).preActivity((String) c.get("fromActivity"))
          .succActivity((String) c.get("toActivity")).direct(!Boolean.FALSE.equals(c.get("direct")));
    }
    return allOf(ValuesFromSimpleV3.TypeEnum.ALL_CASES);
  }

  private static DurationMetricAggregationFunction function(ProcessMiningCustomKpiMeasureOption measure) {
    return new DurationMetricAggregationFunction(measure == null || measure == ProcessMiningCustomKpiMeasureOption.AVERAGE
        ? AggregationFunction.MEAN : measure == ProcessMiningCustomKpiMeasureOption.TOTAL ? AggregationFunction.SUM
        : AggregationFunction.valueOf(measure.name()));
  }
}
