/*
 * Returns one mining investigation, converted to a DTO value, for a given investigation id. The
 * constructor stores the investigation service and DTO converter, and builds a keyword helper that
 * requires a non-null investigationId. eval maps the arguments and loads the entity with the
 * service's get. It then converts the entity and turns the DTO into a script Value. A failure in
 * the lookup or the conversion is logged and rethrown as a ScriptException that names the
 * requested id.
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
import com.torneno.processHq.dtoConverters.ProcessMiningInvestigationDtoConverter;
import com.torneno.processHq.persistence.entities.MiningInvestigation;
import com.torneno.processHq.persistence.service.MiningInvestigationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetInvestigationFunction extends Function {
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_investigations_getInvestigation");
    private static final String PARAM_INVESTIGATION_ID = "investigationId";

    /**
     * Transient collaborators are excluded from Java serialization of the function object.
     */
    private final transient MiningInvestigationService miningInvestigationService;
    private final transient ProcessMiningInvestigationDtoConverter investigationDtoConverter;
    private final transient KeywordedFunctionHelper keywordHelper;

    private static final Logger LOG = LoggerFactory.getLogger(GetInvestigationFunction.class);

    public GetInvestigationFunction( MiningInvestigationService miningInvestigationService,
                                     ProcessMiningInvestigationDtoConverter investigationDtoConverter) {
        this.miningInvestigationService = miningInvestigationService;
        this.investigationDtoConverter = investigationDtoConverter;
        this.keywordHelper = KeywordedFunctionHelper.builder()
                .requiredNotNull(PARAM_INVESTIGATION_ID)
                .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        // Mapping happens outside the try block, so errors from toKeywordedMap propagate without
        // the logging and wrapping done below.
        KeywordedFunctionHelper.KeywordedParamMap params = this.keywordHelper.toKeywordedMap(value);

        try {
            // The loaded entity goes straight to the converter, and any exception from the get,
            // the conversion or toValue is handled by the catch below.
            MiningInvestigation miningInvestigation = miningInvestigationService.get(params.getLong(PARAM_INVESTIGATION_ID));
            return investigationDtoConverter.convertInvestigationToDto(miningInvestigation).toValue();
        } catch (Exception e) {
            // The id is read from params again so the logged and thrown message identifies which
            // investigation failed.
            String error = "Failed to retrieve investigation with id " + params.getLong(PARAM_INVESTIGATION_ID);
            LOG.error(error, e);
            throw new ScriptException(error, e);
        }
    }
}
