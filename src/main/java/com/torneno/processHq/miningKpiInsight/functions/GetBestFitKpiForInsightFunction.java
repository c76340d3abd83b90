/*
 * Exposes an expression function that, given a scope id, an insight, an optional KPI and a
 * count-or-duration flag, returns either an existing KPI that matches the insight or a KPI built
 * from the insight. eval turns the keyword arguments into DTOs and then into entities. It asks the
 * manager for matching count or duration KPIs, and returns a map whose needsToCreateKPI flag tells
 * the two outcomes apart. The manager and converters are injected once and shared by every call,
 * and the keyword helper built in the constructor fixes which arguments are required.
 */
package com.torneno.processHq.miningKpiInsight.functions;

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
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.processHq.dtoConverters.ProcessMiningInsightDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.miningKpiInsight.MiningKpiInsightManager;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningInsightDto;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetBestFitKpiForInsightFunction extends Function {

    private static final long serialVersionUID                = 1L;

    private static final Logger LOGGER                        = LoggerFactory.getLogger(GetBestFitKpiForInsightFunction.class);

    /**
     * Key under which MiningKpiInsightFunctionsSpringConfig registers this function, so callers
     * reach it through this id.
     */
    public static final Id FN_ID                              = new Id(Domain.SYS, "phq_miningKpiInsight_getBestFitKpiForInsight");

    /**
     * Keyword names callers must use; the constructor makes all but kpi required and non-null.
     */
    private static final String PARAM_SCOPE_ID                = "scopeId";
    private static final String PARAM_INSIGHT                 = "insight";
    private static final String PARAM_KPI                     = "kpi";
    private static final String PARAM_IS_COUNT_INVESTIGATION  = "isCountInvestigation";

    /**
     * Keys of the returned map; matchingKpisFound is only present when existing KPIs matched.
     */
    private static final String NEEDS_TO_CREATE_KPI_KEY       = "needsToCreateKPI";
    private static final String MATCHING_KPIS_FOUND           = "matchingKpisFound";
    private static final String KPI_KEY                       = "kpi";

    /**
     * Transient, so these fields are skipped by Java serialization of this serializable function.
     */
    private final transient KeywordedFunctionHelper keywordHelper;

    private final transient CustomKpiDtoConverter customKpiDtoConverter;
    private final transient MiningKpiInsightManager miningKpiInsightManager;
    private final transient ProcessMiningInsightDtoConverter miningInsightDtoConverter;

    public GetBestFitKpiForInsightFunction(MiningKpiInsightManager miningKpiInsightManager, CustomKpiDtoConverter customKpiDtoConverter,
            ProcessMiningInsightDtoConverter miningInsightDtoConverter) {

        this.miningKpiInsightManager = miningKpiInsightManager;
        this.customKpiDtoConverter = customKpiDtoConverter;
        this.miningInsightDtoConverter = miningInsightDtoConverter;

        // The names given here must match the constants read in eval, or lookups by keyword will
        // not find the arguments.
        keywordHelper = KeywordedFunctionHelper.builder()
            .requiredNotNull(PARAM_SCOPE_ID)
            .requiredNotNull(PARAM_INSIGHT)
            .requiredNotNull(PARAM_IS_COUNT_INVESTIGATION)
            .optional(PARAM_KPI)
            .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(args);
        Long scopeId = params.getLong(PARAM_SCOPE_ID);
        ProcessMiningInsightDto insight = new ProcessMiningInsightDto(params.getValue(PARAM_INSIGHT));
        // kpi is optional, so kpiDto and later miningKpi stay null when it is absent, and that
        // null is passed straight to the manager calls.
        ProcessMiningCustomKpiDto kpiDto = params.get(PARAM_KPI) != null ? new ProcessMiningCustomKpiDto(params.getValue(PARAM_KPI)) : null;
        Boolean isCountInvestigation = params.getBoolean(PARAM_IS_COUNT_INVESTIGATION);

        try {
            MiningInsight miningInsight = miningInsightDtoConverter.convertFromDto(insight);
            MiningKpi miningKpi = kpiDto != null ? customKpiDtoConverter.convertFromDto(kpiDto) : null;

            List<MiningKpi> matchingKpis;
            // Boolean.TRUE.equals avoids unboxing and sends any value other than true down the
            // duration path.
            if (Boolean.TRUE.equals(isCountInvestigation)) {
                matchingKpis = miningKpiInsightManager.findMatchingCountKpi(scopeId, miningInsight, miningKpi);
            } else {
                matchingKpis = miningKpiInsightManager.findMatchingDurationKpi(scopeId, miningInsight, miningKpi);
            }

            // A null list and an empty list both fall through to building a new KPI. With matches,
            // only the first is converted and returned, while the count reports all of them: three
            // matches give kpi = matchingKpis.get(0) and matchingKpisFound = 3.
            if (matchingKpis != null && !matchingKpis.isEmpty()) {
                ProcessMiningCustomKpiDto matchingKpiDto = customKpiDtoConverter.convertFromEntity(matchingKpis.get(0));

                return Type.MAP.valueOf(ImmutableDictionary.of(
                    NEEDS_TO_CREATE_KPI_KEY, Value.FALSE,
                    MATCHING_KPIS_FOUND, Type.INTEGER.valueOf(matchingKpis.size()),
                    KPI_KEY, matchingKpiDto.toValue()));
            }

            // Nothing matched, so a KPI is derived from the insight, using the same
            // count-or-duration choice as the search above.
            MiningKpi kpiToCreate;
            if (Boolean.TRUE.equals(isCountInvestigation)) {
                kpiToCreate = miningKpiInsightManager.getCountKpiFromInsight(scopeId, miningInsight, miningKpi);
            } else {
                kpiToCreate = miningKpiInsightManager.getDurationKpiFromInsight(scopeId, miningInsight, miningKpi);
            }

            return Type.MAP.valueOf(ImmutableDictionary.of(
                NEEDS_TO_CREATE_KPI_KEY, Value.TRUE,
                KPI_KEY, customKpiDtoConverter.convertFromEntity(kpiToCreate).toValue()));

        } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
            // The DTO's id is logged because conversion may have failed before miningInsight was
            // assigned. Only these two exception types are wrapped in ScriptException; others
            // propagate as thrown.
            LOGGER.error("Error determining a KPI to best fit the insight with id: {}", insight.getId(), e);
            throw new ScriptException(e);
        }
    }
}
