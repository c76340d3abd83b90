/*
 * Expression function that reports whether a mining process's activity field is a custom
 * attribute, by passing the required miningProcessUuid keyword to MiningProcessService. Keyword
 * mapping happens before the try block, so argument errors propagate. Any exception after that
 * point is logged with the UUID and answered with FALSE.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Value;
import com.torneno.miningdatasync.data.MiningProcessService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Expression function to check if the activity field for a given process mining object is a custom attribute
 */
public class IsActivityFieldCustomAttributeFunction extends Function {
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_businessProcess_isActivityFieldCustomAttribute");
    private static final String MINING_PROCESS_UUID = "miningProcessUuid";
    private final transient MiningProcessService miningProcessService;
    private final transient KeywordedFunctionHelper keywordHelper;
    private static final Logger LOG = LoggerFactory.getLogger(IsActivityFieldCustomAttributeFunction.class);

    public IsActivityFieldCustomAttributeFunction(MiningProcessService miningProcessService) {
        this.miningProcessService = miningProcessService;
        // Requires miningProcessUuid to be present and non-null.
        keywordHelper = KeywordedFunctionHelper.builder()
                .requiredNotNull(MINING_PROCESS_UUID)
                .build(this);
    }

    public Value eval(EvalPath evalPath, final Value[] value, AppianScriptContext context) throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
        try {
            String miningProcessUuid = params.getString(MINING_PROCESS_UUID);
            boolean isCustomAttribute = miningProcessService.isMiningProcessActivityFieldACustomAttribute(miningProcessUuid);
            // The service's boolean is mapped onto the shared TRUE/FALSE constants.
            return isCustomAttribute ? Value.TRUE : Value.FALSE;
        } catch (Exception e) {
            String error = "Failed to determine whether an activity was an analyst custom field for mining process: " +
                    params.getString(MINING_PROCESS_UUID);
            LOG.error(error, e);
            // A failed check is reported the same way as a negative answer, so callers cannot tell
            // the two apart from the result.
            return Value.FALSE;
        }
    }
}
