// Stand-in for the platform's expression functions that the KPI alert request generation evaluates: cast, and the
// rule that builds one aggregation request per KPI over its view's filters and alerting period.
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
import com.torneno.processminingclient.generated.model.*;
import com.torneno.type.cdt.value.ProcessMiningActivityCountKpiDto;
import com.torneno.type.cdt.value.ProcessMiningCaseDurationSlaKpiDto;
import com.torneno.type.cdt.value.ProcessMiningCountKpiDto;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningDurationKpiDto;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;
import com.torneno.type.cdt.value.ProcessMiningProcessDurationKpiDto;
import com.torneno.type.cdt.value.ProcessMiningSlaKpiDto;

import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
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
   * The requests of count (cases with an activity, or all cases), case-duration and case-duration SLA KPIs, each over
   * its view's filters (filterGroupsByKpi by KPI id) within the group's custom period; {request: [one per KPI]}.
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

  private static AggregationRequestV3 request(ProcessMiningCustomKpiDto kpi, ProcessMiningFilterGroup group)
      throws ScriptException {
    FilterSet filters = ProcessMiningFilterGroupConverter.convertFilterGroupToFilterSet(
        ProcessMiningFilterGroupConverter.convertToFilterGroup(group));
    if (group.getAnalysisTimePeriod() == ProcessMiningFilterGroupAnalysisTimePeriod.CUSTOM) {
      filters.getCaseFilters().add(new FilterSetCaseFiltersInner(new TimeRangeFilter().type(TimeRangeFilter.TypeEnum.TIME_RANGE_FILTER)
          .from(group.getCustomStartTimePeriod().getTime()).to(group.getCustomEndTimePeriod().getTime()).endInRange(true)));
    }
    Object metric = new FrequencyMetric().type(FrequencyMetric.TypeEnum.FREQUENCY).countType(FrequencyMetric.CountTypeEnum.CASES);
    Object kpiType = kpi.getKpiType();
    if (kpiType instanceof ProcessMiningCountKpiDto count && count.getCountOption() == ProcessMiningCustomKpiCountOption.CASE
        && (count.getCountConfigs() == null || count.getCountConfigs().stream().allMatch(c -> c instanceof ProcessMiningActivityCountKpiDto))) {
      if (count.getCountConfigs() != null) {
        count.getCountConfigs().forEach(c -> filters.getCaseFilters().add(new FilterSetCaseFiltersInner(new ActivityFilter()
            .type(ActivityFilter.TypeEnum.ACTIVITY_FILTER).activity(((ProcessMiningActivityCountKpiDto) c).getActivity()))));
      }
    } else if (kpiType instanceof ProcessMiningDurationKpiDto duration && (duration.getDurationConfig() == null
        || duration.getDurationConfig() instanceof ProcessMiningProcessDurationKpiDto)) {
      metric = new DurationMetric().type(DurationMetric.TypeEnum.DURATION).aggregationFunction(new DurationMetricAggregationFunction(
          duration.getMeasureOption() == ProcessMiningCustomKpiMeasureOption.MEDIAN ? AggregationFunction.MEDIAN
          : duration.getMeasureOption() == ProcessMiningCustomKpiMeasureOption.MIN ? AggregationFunction.MIN
          : duration.getMeasureOption() == ProcessMiningCustomKpiMeasureOption.MAX ? AggregationFunction.MAX
          : duration.getMeasureOption() == ProcessMiningCustomKpiMeasureOption.TOTAL ? AggregationFunction.SUM
          : AggregationFunction.MEAN));
    } else if (kpiType instanceof ProcessMiningSlaKpiDto sla && (sla.getSlaConfig() == null
        || sla.getSlaConfig() instanceof ProcessMiningCaseDurationSlaKpiDto)) {
      // the cases over the limit (violations) or within it
      long limit = (long) (sla.getDuration() * ChronoUnit.valueOf(sla.getDurationUnits().name()).getDuration().toMillis());
      filters.getCaseFilters().add(new FilterSetCaseFiltersInner(new TraceDurationFilter()
          .type(TraceDurationFilter.TypeEnum.TRACE_DURATION_FILTER).minTraceDuration(limit + 1)
          .inverted(!Boolean.TRUE.equals(sla.getIsViolation()))));
    } else {
      throw new ScriptException("No aggregation request for the KPI " + kpi.getName());
    }
    return new AggregationRequestV3().filters(filters).metrics(List.of(new AggregationRequestV3MetricsInner(metric)))
        .valuesFrom(new AggregationRequestV3ValuesFrom(new ValuesFromSimpleV3().type(ValuesFromSimpleV3.TypeEnum.ALL_CASES)));
  }
}
