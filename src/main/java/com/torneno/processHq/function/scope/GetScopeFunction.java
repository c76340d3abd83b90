/*
 * Fetches a mining scope by its id and returns it as a ProcessMiningScopeDto value, or a null
 * Value when the service finds no scope. It follows the same read, convert and wrap-errors path as
 * the insight-based scope lookup. The difference is that it reads through MiningScopeService.get
 * and extends BetaSupportedFunction, whose constructor receives the feature toggle client.
 */
package com.torneno.processHq.function.scope;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Value;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.dtoConverters.ProcessMiningScopeDtoConverter;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.processmining.BetaSupportedFunction;
import com.torneno.type.cdt.value.ProcessMiningScopeDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Spreadsheet Function:
 * a!phq_scopeOverview_getScope(scopeId)
 */
public class GetScopeFunction extends BetaSupportedFunction {
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_scopeOverview_getScope");

    private static final String PARAM_SCOPE_ID = "scopeId";
    private final transient MiningScopeService miningScopeService;
    private final transient ProcessMiningScopeDtoConverter processMiningScopeDtoConverter;
    private final transient KeywordedFunctionHelper keywordHelper;
    private static final Logger LOG = LoggerFactory.getLogger(GetScopeFunction.class);

    public GetScopeFunction(
            MiningScopeService miningScopeService,
            ProcessMiningScopeDtoConverter processMiningScopeDtoConverter,
            FeatureToggleClient featureToggleClient
    ) {
        // Passes the feature toggle client up to BetaSupportedFunction before this class sets its
        // own fields.
        super(featureToggleClient);
        this.miningScopeService = miningScopeService;
        this.processMiningScopeDtoConverter = processMiningScopeDtoConverter;
        // scopeId is the only argument and must be present and non-null.
        keywordHelper = KeywordedFunctionHelper.builder()
                .requiredNotNull(PARAM_SCOPE_ID)
                .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
        try {
            Long scopeId = params.getLong(PARAM_SCOPE_ID);
            final MiningScope miningScope = miningScopeService.get(scopeId);
            // When get returns null, the caller receives a null Value rather than an error.
            if (miningScope == null) {
                return Value.getNull();
            }
            ProcessMiningScopeDto scopeDto = processMiningScopeDtoConverter.convertToDtoFromScope(miningScope);
            return scopeDto.toValue();
        } catch (Exception e) {
            String error = "Failed to retrieve scope with id " + params.getLong(PARAM_SCOPE_ID);
            LOG.error(error, e);
            throw new ScriptException(error, e);
        }
    }

    @Override
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.RDBMS;
    }
}
