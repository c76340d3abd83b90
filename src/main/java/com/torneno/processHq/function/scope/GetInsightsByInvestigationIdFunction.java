/*
 * Exposes, as a script function, the mining insights stored for one investigation, returned as a
 * list value. The constructor takes the insight service and the DTO converter, and builds a
 * keyword helper that declares investigationId as required and not null. eval maps the raw
 * arguments to keywords, fetches the insights, and converts each one to a DTO together with the
 * same investigation id. It then collects the DTO values in the order the service returned them.
 * Any exception raised during lookup or conversion is logged and rethrown as a ScriptException
 * whose message names the id.
 */
package com.torneno.processHq.function.scope;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentValueList;
import com.torneno.processHq.dtoConverters.ProcessMiningInsightDtoConverter;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.type.cdt.value.ProcessMiningInsightDto;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetInsightsByInvestigationIdFunction extends Function {

    private static final long serialVersionUID = 1L;
    /**
     * Identifier in the SYS domain under which this function is known; it is public so other code
     * can refer to the function by it.
     */
    public static final Id FN_ID = new Id(Domain.SYS, "phq_investigations_getInsightsByInvestigationId");
    private static final String PARAM_INVESTIGATION_ID = "investigationId";

    /**
     * The collaborators are transient, so Java serialization of the function leaves them out.
     */
    private final transient MiningInsightService miningInsightService;
    private final transient KeywordedFunctionHelper keywordHelper;
    private final transient ProcessMiningInsightDtoConverter insightDtoConverter;

    private static final Logger LOG = LoggerFactory.getLogger(GetInsightsByInvestigationIdFunction.class);

    public GetInsightsByInvestigationIdFunction(MiningInsightService miningInsightService,
                                                ProcessMiningInsightDtoConverter insightDtoConverter) {
        this.miningInsightService = miningInsightService;
        this.insightDtoConverter = insightDtoConverter;
        this.keywordHelper = KeywordedFunctionHelper.builder()
                .requiredNotNull(PARAM_INVESTIGATION_ID)
                .build(this);

    }

    @Override
    public Value eval(com.torneno.core.expr.EvalPath evalPath, Value[] value, AppianScriptContext context)
            throws ScriptException {
        // Argument mapping runs before the try block, so an exception from toKeywordedMap is not
        // logged or wrapped by the catch below.
        KeywordedFunctionHelper.KeywordedParamMap params = this.keywordHelper.toKeywordedMap(value);

        try {
            List<MiningInsight> miningInsights = miningInsightService.getInsightsByInvestigationId(params.getLong(PARAM_INVESTIGATION_ID));
            FluentValueList insightDtosList = new FluentValueList();
            // A null result from the service is treated like no insights, so the function returns
            // an empty list value instead of failing.
            if (miningInsights != null) {
                for (MiningInsight miningInsight : miningInsights) {
                    // The investigation id is read from params again on each iteration and passed
                    // with every insight, so all DTOs carry the id the caller asked for.
                    ProcessMiningInsightDto insightDto = insightDtoConverter.convertFromInsight(miningInsight, params.getLong(PARAM_INVESTIGATION_ID));
                    insightDtosList.add(insightDto.toValue());
                }
            }
            return insightDtosList.toValue();
        } catch (Exception e) {
            String error = "Failed to retrieve insights for investigation with id " + params.getLong(PARAM_INVESTIGATION_ID);
            LOG.error(error, e);
            throw new ScriptException(error, e);
        }
    }
}
