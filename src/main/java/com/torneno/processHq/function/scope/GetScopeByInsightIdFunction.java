/*
 * Looks up the mining scope that owns a given insight and returns it as a ProcessMiningScopeDto
 * value. eval reads insightId and asks MiningInsightService for the scope. It returns a null Value
 * when there is none and otherwise converts the entity through ProcessMiningScopeDtoConverter. Any
 * failure in the lookup or the conversion is logged and rethrown as a ScriptException carrying the
 * insight id.
 */
package com.torneno.processHq.function.scope;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Value;
import com.torneno.processHq.dtoConverters.ProcessMiningScopeDtoConverter;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.type.cdt.value.ProcessMiningScopeDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Spreadsheet Function:
 * a!phq_insight_getScopeByInsightId(insightId)
 */
public class GetScopeByInsightIdFunction extends Function {
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_insight_getScopeByInsightId");

    private static final String PARAM_INSIGHT_ID = "insightId";
    private final transient MiningInsightService miningInsightService;
    private final transient ProcessMiningScopeDtoConverter processMiningScopeDtoConverter;
    private final transient KeywordedFunctionHelper keywordHelper;
    private static final Logger LOG = LoggerFactory.getLogger(GetScopeByInsightIdFunction.class);

    public GetScopeByInsightIdFunction(
            MiningInsightService miningInsightService,
            ProcessMiningScopeDtoConverter processMiningScopeDtoConverter
    ) {
        this.miningInsightService = miningInsightService;
        this.processMiningScopeDtoConverter = processMiningScopeDtoConverter;
        // insightId is the only argument and must be non-null.
        keywordHelper = KeywordedFunctionHelper.builder()
                .requiredNotNull(PARAM_INSIGHT_ID)
                .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
        try {
            Long insightId = params.getLong(PARAM_INSIGHT_ID);
            final MiningScope miningScope = miningInsightService.getScopeByInsightId(insightId);
            // A missing scope is not an error: the expression gets a null Value instead of an
            // exception.
            if (miningScope == null) {
                return Value.getNull();
            }
            ProcessMiningScopeDto scopeDto = processMiningScopeDtoConverter.convertToDtoFromScope(miningScope);
            return scopeDto.toValue();
        } catch (Exception e) {
            String error = "Failed to retrieve scope with child insight id " + params.getLong(PARAM_INSIGHT_ID);
            LOG.error(error, e);
            // Wrapping in ScriptException turns any runtime failure into the checked exception
            // that eval declares.
            throw new ScriptException(error, e);
        }
    }

    @Override
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.RDBMS;
    }
}
