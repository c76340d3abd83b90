/*
 * Reports whether a scope name is still free within a mining process, returning a Boolean Value.
 * eval reads processId and scopeName, asks MiningScopeService.isScopeNameUnique, and maps its
 * answer to Value.TRUE or Value.FALSE. Errors never reach the expression: they are logged and the
 * result falls back to false.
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
import com.torneno.processHq.persistence.service.MiningScopeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks if a scope name is unique
 *
 * Spreadsheet function:
 * a!phq_util_isScopeNameUnique(
 *   processId: 1,
 *   scopeName: "Name"
 * )
 */
public class IsScopeNameUniqueFunction extends Function {
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_isScopeNameUnique");

    private static final String PARAM_SCOPE_NAME = "scopeName";
    private static final String PARAM_PROCESS_ID = "processId";
    private final transient MiningScopeService miningScopeService;
    private final transient KeywordedFunctionHelper keywordHelper;
    private static final Logger LOG = LoggerFactory.getLogger(IsScopeNameUniqueFunction.class);

    public IsScopeNameUniqueFunction(MiningScopeService miningScopeService) {
        this.miningScopeService = miningScopeService;
        keywordHelper = KeywordedFunctionHelper.builder()
                .requiredNotNull(PARAM_PROCESS_ID)
                .requiredNotNull(PARAM_SCOPE_NAME)
                .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
        // Declared outside the try so the catch can log them; either may still be null there if
        // reading the arguments was what failed.
        Long processId = null;
        String scopeName = null;
        try {
            processId = params.getLong(PARAM_PROCESS_ID);
            scopeName = params.getString(PARAM_SCOPE_NAME);
            final boolean isScopeNameUnique = miningScopeService.isScopeNameUnique(processId, scopeName);
            return isScopeNameUnique ? Value.TRUE : Value.FALSE;
        } catch (Exception e) {
            // With two placeholders and three array elements, SLF4J treats the trailing exception
            // as the throwable and logs its stack trace.
            LOG.error("Failed to check uniqueness of scopeName [{}] and processName [{}]",
                    new Object[] { scopeName, processId, e });
        }
        // Only reached after an exception, so a failed check reads as not unique.
        return Value.FALSE;
    }

    @Override
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.RDBMS;
    }
}
