/*
 * Translates a custom KPI definition into a process mining filter map. eval wraps the kpi argument
 * in a ProcessMiningCustomKpiDto and tests its kind through KpiDtoUtils in a fixed order. It
 * extracts the matching count or duration config DTO and hands its activity or attribute fields to
 * one of three static builders. Attribute-count KPIs become attribute filters, activity KPIs of
 * either measure become activity filters, and sequence KPIs of either measure become follower
 * filters. Process duration KPIs yield null, while unmatched or missing KPIs are logged and yield
 * an empty map, so callers can tell the two outcomes apart.
 */
package com.torneno.processHq.function.utils;

import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.processminingclient.generated.model.ActivityFilter;
import com.torneno.processminingclient.generated.model.CategoricalAttributeFilter;
import com.torneno.processminingclient.generated.model.FollowerFilter;
import com.torneno.type.cdt.value.ProcessMiningActivityCountKpiDto;
import com.torneno.type.cdt.value.ProcessMiningActivityDurationKpiDto;
import com.torneno.type.cdt.value.ProcessMiningAttributeCountKpiDto;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningSequenceCountKpiDto;
import com.torneno.type.cdt.value.ProcessMiningSequenceDurationKpiDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConvertKpiToFilterFn extends Function {
    private static final long serialVersionUID = 1L;

    /**
     * This instance initializer may name PARAM_KPI before its declaration because that field is a
     * static compile-time constant, set before any instance is built.
     */
    private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
            .requiredNotNull(PARAM_KPI)
            .build(this);

    private static final Logger LOG = LoggerFactory.getLogger(ConvertKpiToFilterFn.class);

    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_convertKpiToFilter");

    private static final String PARAM_KPI = "kpi";

    // filter common keys
    public static final String TYPE_KEY = "type";

    // attribute filter keys
    public static final String ATTRIBUTE_NAME_KEY = "attributeName";
    /**
     * Attribute filters hold their values as a list, even though a KPI contributes exactly one
     * value.
     */
    public static final String ATTRIBUTE_VALUES_KEY = "values";

    // activity filter keys
    public static final String ACTIVITY_KEY = "activity";

    // activity sequence filter keys
    public static final String FROM_ACTIVITY_KEY = "pre";
    /**
     * pre and succ hold the source and target activities of a follower filter.
     */
    public static final String TO_ACTIVITY_KEY = "succ";
    public static final String DIRECT_KEY = "direct";

    // negate filter key
    public static final String INVERTED_KEY = "inverted";

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
        // The null check keeps a missing argument out of the DTO constructor; a null DTO then runs
        // through the KpiDtoUtils tests and, if none match, is logged as an empty KPI.
        ProcessMiningCustomKpiDto kpiDto = params.get(PARAM_KPI) != null ? new ProcessMiningCustomKpiDto(params.getValue(PARAM_KPI))
                : null;
        // Process duration is tested first and returns null instead of a map, which is distinct
        // from the empty map returned for unsupported kinds.
        if (KpiDtoUtils.isProcessDurationKpi(kpiDto)) { // Process Duration KPI can not be expressed as a filter
            return null;
        } else if (KpiDtoUtils.isAttributeCountKpi(kpiDto)) {
            // Count and duration KPIs keep their specific fields in different config DTOs, so each
            // branch pairs its kind test with getCountConfigDto or getDurationConfigDto and the
            // matching class.
            ProcessMiningAttributeCountKpiDto attributeCountKpiDto = KpiDtoUtils.getCountConfigDto(kpiDto,
                    ProcessMiningAttributeCountKpiDto.class);
            return buildAttributeFilter(attributeCountKpiDto.getAttributeCategory(), attributeCountKpiDto.getAttributeValue());
        } else if (KpiDtoUtils.isActivityDurationKpi(kpiDto)) {
            ProcessMiningActivityDurationKpiDto activityDurationKpiDto = KpiDtoUtils.getDurationConfigDto(kpiDto,
                    ProcessMiningActivityDurationKpiDto.class);
            // Only the activity name reaches the filter, so duration and count activity KPIs on
            // the same activity produce identical filters.
            return buildActivityFilter(activityDurationKpiDto.getActivity());
        } else if (KpiDtoUtils.isActivityCountKpi(kpiDto)) {
            ProcessMiningActivityCountKpiDto activityCountKpiDto = KpiDtoUtils.getCountConfigDto(kpiDto,
                    ProcessMiningActivityCountKpiDto.class);
            return buildActivityFilter(activityCountKpiDto.getActivity());
        } else if (KpiDtoUtils.isSequenceDurationKpi(kpiDto)) {
            ProcessMiningSequenceDurationKpiDto sequenceDurationKpiDto = KpiDtoUtils.getDurationConfigDto(kpiDto,
                    ProcessMiningSequenceDurationKpiDto.class);
            // Likewise, sequence duration and sequence count KPIs both reduce to the same from and
            // to activity pair.
            return buildFollowerFilter(sequenceDurationKpiDto.getFromActivity(), sequenceDurationKpiDto.getToActivity());
        } else if (KpiDtoUtils.isSequenceCountKpi(kpiDto)) {
            ProcessMiningSequenceCountKpiDto sequenceCountKpiDto = KpiDtoUtils.getCountConfigDto(kpiDto,
                    ProcessMiningSequenceCountKpiDto.class);
            return buildFollowerFilter(sequenceCountKpiDto.getFromActivity(), sequenceCountKpiDto.getToActivity());
        }
        // Reached only when none of the six kind tests matched, including the case of a null DTO.
        if (kpiDto == null) {
            LOG.error("Empty KPI not supported in conversion to filter");
        } else {
            LOG.error("KPI type not supported in conversion to filter for kpiId{}", kpiDto.getId());
        }
        // Unsupported kinds give an empty map, not null, which keeps them apart from the process
        // duration case.
        return Type.MAP.valueOf(ImmutableDictionary.empty());
    }

    static Value buildAttributeFilter(String attributeCategory, String attributeValue) {
        // The type tag is the string form of the generated client enum constant, the single
        // attribute value becomes a one-element list, and inverted is false so the filter is not
        // negated.
        return Type.MAP.valueOf(ImmutableDictionary.of(
                TYPE_KEY, Type.STRING.valueOf(String.valueOf(CategoricalAttributeFilter.TypeEnum.ATTRIBUTE_FILTER)),
                ATTRIBUTE_NAME_KEY, Type.STRING.valueOf(attributeCategory),
                ATTRIBUTE_VALUES_KEY, Type.LIST_OF_STRING.valueOf(new String[] { attributeValue }),
                INVERTED_KEY, Type.BOOLEAN.valueOf(Constants.BOOLEAN_FALSE)));
    }

    static Value buildActivityFilter(String activityName) {
        // Same layout as the attribute filter, with the activity name as a plain string instead of
        // a list.
        return Type.MAP.valueOf(ImmutableDictionary.of(
                TYPE_KEY, Type.STRING.valueOf(String.valueOf(ActivityFilter.TypeEnum.ACTIVITY_FILTER)),
                ACTIVITY_KEY, Type.STRING.valueOf(activityName),
                INVERTED_KEY, Type.BOOLEAN.valueOf(Constants.BOOLEAN_FALSE)));
    }

    static Value buildFollowerFilter(String fromActivity, String toActivity) {
        // Every follower filter built here sets direct to true and inverted to false, with
        // fromActivity under pre and toActivity under succ.
        return Type.MAP.valueOf(ImmutableDictionary.of(
                TYPE_KEY, Type.STRING.valueOf(String.valueOf(FollowerFilter.TypeEnum.FOLLOWER_FILTER)),
                FROM_ACTIVITY_KEY, Type.STRING.valueOf(fromActivity),
                TO_ACTIVITY_KEY, Type.STRING.valueOf(toActivity),
                DIRECT_KEY, Type.BOOLEAN.valueOf(Constants.BOOLEAN_TRUE),
                INVERTED_KEY, Type.BOOLEAN.valueOf(Constants.BOOLEAN_FALSE)));
    }
}
