/*
 * Expression function that fetches attribute data for one process-mining log. eval reads six
 * keyword parameters and builds an ExploreAttributesRequest with the injected converter. It sends
 * that request through MiningRequestServiceHandler for the given log id. It returns the handler's
 * result value as is, or throws ScriptException when the handler reports failure. The function
 * declares itself IO-bound, which matches the remote request it makes.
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
import com.torneno.processmining.dtoconverters.v4.exploreattributes.ExploreAttributesRequestDtoConverter;
import com.torneno.processmining.serviceHandler.MiningRequestServiceHandler;
import com.torneno.processmining.utils.ProcessMiningClientResult;
import com.torneno.processminingclient.generated.model.ExploreAttributesRequest;

public class AttributeDurationsFunction extends Function {

    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_caseAttributesExplorer_attributeDurations");
    private static final String PARAM_ATTRIBUTE_CATEGORIES = "attributeCategories";
    private static final String PARAM_LOG_ID = "logId";
    private static final String PARAM_SEARCH_TERM = "searchTerm";
    private static final String PARAM_FILTERS = "filters";
    private static final String PARAM_PAGING = "pagingInfo";
    private static final String PARAM_QUERY_VALUE_COUNTS = "queryValueCounts";

    /**
     * Built in the constructor, unlike the other functions here, and shared by every call to eval.
     */
    private final transient KeywordedFunctionHelper keywordHelper;
    private final transient MiningRequestServiceHandler miningRequestServiceHandler;
    private final transient ExploreAttributesRequestDtoConverter exploreAttributesRequestDtoConverter;

    public AttributeDurationsFunction(MiningRequestServiceHandler miningRequestServiceHandler,
                                      ExploreAttributesRequestDtoConverter exploreAttributesRequestDtoConverter) {
        this.miningRequestServiceHandler = miningRequestServiceHandler;
        this.exploreAttributesRequestDtoConverter = exploreAttributesRequestDtoConverter;

        // Nullables are required although they can contain null because the parameters must be provided to the function as null but not omitted
        this.keywordHelper = KeywordedFunctionHelper.builder()
                                                    .requiredNullable(PARAM_ATTRIBUTE_CATEGORIES)
                                                    .requiredNotNull(PARAM_LOG_ID)
                                                    .requiredNotNull(PARAM_PAGING)
                                                    .requiredNotNull(PARAM_FILTERS)
                                                    .requiredNullable(PARAM_SEARCH_TERM)
                                                    .optional(PARAM_QUERY_VALUE_COUNTS)
                                                    .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
        // Read as a plain object because it may hold null. It is cast to String[] when the request
        // is built, and a null passes through that cast unchanged.
        Object categories = params.get(PARAM_ATTRIBUTE_CATEGORIES);
        String logId = params.getString(PARAM_LOG_ID);
        Value pagingInfo = params.getValue(PARAM_PAGING);
        String searchTerm = params.getStringOrNull(PARAM_SEARCH_TERM);
        Value filters = params.getValue(PARAM_FILTERS);
        Boolean queryValueCounts = params.getBoolean(PARAM_QUERY_VALUE_COUNTS);

        // All five request inputs go to the converter. The log id is kept apart and given only to
        // the handler.
        ExploreAttributesRequest req = exploreAttributesRequestDtoConverter.convertToRequest((String[])categories, pagingInfo, searchTerm, filters, queryValueCounts);
        ProcessMiningClientResult res = miningRequestServiceHandler.exploreAttributes(req, logId);
        // A failed result carries none of its detail into the thrown exception, only a fixed
        // message.
        if (res.isSuccess()) {
            return res.getResult();
        } else {
            throw new ScriptException("Failed to get attribute duration data");
        }
    }

    /**
     * Reports the function as IO-bound, in keeping with the remote call made in eval.
     */
    @Override
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.IO;
    }
}
