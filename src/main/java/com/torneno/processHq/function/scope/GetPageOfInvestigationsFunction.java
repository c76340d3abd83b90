/*
 * Returns one page of investigation grid projections for a log, optionally narrowed by a scope and
 * a search term. The constructor builds a keyword helper with logId and pagingInfo as required
 * non-null arguments and scopeId and searchTerm as optional ones. eval converts the paging-info
 * value into a PagingInfo and asks the investigation service for a DataSubset of projections. It
 * then converts that subset into a core value, turning each row into its CDT value and each Long
 * identifier into an INTEGER. Any exception, including one from argument mapping, is logged and
 * rethrown as a ScriptException.
 */
package com.torneno.processHq.function.scope;

import com.torneno.common.paging.DataSubsetImpl;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.processHq.dtoConverters.SailPagingInfoConverter;
import com.torneno.processHq.persistence.service.MiningInvestigationService;
import com.torneno.suiteapi.common.paging.DataSubset;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.type.cdt.value.AbstractCdt;
import com.torneno.type.cdt.value.ProcessMiningInvestigationGridProjection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetPageOfInvestigationsFunction extends Function {
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_scopeOverview_getPageOfInvestigations");
    /**
     * Keyword names the caller uses; the same constants are used to declare the keywords and to
     * read them back, so the two always match.
     */
    private static final String PARAM_LOG_ID = "logId";
    private static final String PARAM_PAGING_INFO = "pagingInfo";
    private static final String PARAM_SCOPE_ID = "scopeId";
    private static final String PARAM_SEARCH_TERM = "searchTerm";

    private static final Logger LOG = LoggerFactory.getLogger(GetPageOfInvestigationsFunction.class);

    private final transient MiningInvestigationService miningInvestigationService;
    private final transient SailPagingInfoConverter sailPagingInfoConverter;
    private final transient KeywordedFunctionHelper keywordHelper;

    public GetPageOfInvestigationsFunction(MiningInvestigationService miningInvestigationService,
                                           SailPagingInfoConverter sailPagingInfoConverter) {
        this.miningInvestigationService = miningInvestigationService;
        this.sailPagingInfoConverter = sailPagingInfoConverter;
        // Optional scopeId and searchTerm may be absent; they are read with getLong and getString
        // below and handed to the service as they come.
        this.keywordHelper = KeywordedFunctionHelper.builder()
                .requiredNotNull(PARAM_LOG_ID)
                .optional(PARAM_SCOPE_ID)
                .requiredNotNull(PARAM_PAGING_INFO)
                .optional(PARAM_SEARCH_TERM)
                .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context)
            throws ScriptException {
        try {
            // Unlike the other scope functions, argument mapping sits inside the try block, so
            // errors from it are also logged and wrapped.
            KeywordedFunctionHelper.KeywordedParamMap params = this.keywordHelper.toKeywordedMap(value);
            // The paging-info script value is converted before the query so the service receives a
            // PagingInfo object rather than a raw Value.
            PagingInfo oneBasedPagingInfo = sailPagingInfoConverter.convertValueToPagingInfo(params.getValue(PARAM_PAGING_INFO));

            DataSubset<ProcessMiningInvestigationGridProjection, Long> investigationsDataSubset =
                    miningInvestigationService.getPageOfInvestigationProjections(params.getString(PARAM_LOG_ID),
                            params.getLong(PARAM_SCOPE_ID), oneBasedPagingInfo, params.getString(PARAM_SEARCH_TERM));

            // Rows are cast to AbstractCdt to obtain their script values, and each Long identifier
            // is narrowed with intValue so it can be returned as an INTEGER value.
            return DataSubsetImpl.toCoreValueWithConversion(
                    investigationsDataSubset,
                    cdt -> ((AbstractCdt) cdt).toValue(),
                    id -> Type.INTEGER.valueOf(((Long) id).intValue())
            );
        } catch (Exception e) {
            LOG.error("Failed to get page of investigations", e);
            // The ScriptException is built from the cause alone, so no investigation-specific
            // message is added here.
            throw new ScriptException(e);
        }
    }
}
