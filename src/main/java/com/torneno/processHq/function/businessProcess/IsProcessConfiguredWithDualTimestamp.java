/*
 * Answers whether a mining log has both a start-semantic field and a complete-semantic field on
 * its event provider. `eval` requires exactly one argument and reads `logId` through the keyword
 * helper. It then calls `isMiningProcessDualTimestamp` and converts the boolean to `Value.TRUE` or
 * `Value.FALSE`. That method loads the log's providers from the service, picks an EVENT provider
 * and scans its fields until both semantics have been seen. Checked failures from the lookup reach
 * the expression caller as an unchecked `RuntimeException`.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Value;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningProcessField;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.suiteapi.common.exceptions.AppianException;

import java.util.Set;

public class IsProcessConfiguredWithDualTimestamp extends Function {

    static final String FN_NAME = "phq_businessProcess_isProcessConfiguredWithDualTimestamp";
    static final String PARAM_LOG_ID = "logId";
    /**
     * The function is registered in the SYS domain under `FN_NAME`.
     */
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    private static final long serialVersionUID = 1L;

    /**
     * Built in the constructor with `logId` marked required and not null, so `toKeywordedMap`
     * rejects calls that leave it out.
     */
    private final transient KeywordedFunctionHelper keywordHelper;
    private final transient MiningProcessService miningProcessService;

    public IsProcessConfiguredWithDualTimestamp(MiningProcessService miningProcessService) {
        this.miningProcessService = miningProcessService;
        this.keywordHelper = KeywordedFunctionHelper.builder()
                .requiredNotNull(PARAM_LOG_ID)
                .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext scriptContext) throws ScriptException {
        check(args, 1, 1);

        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(args);
        // The cast expects the argument to be held as a string.
        String logId = (String) params.get(PARAM_LOG_ID);

        try {
            return isMiningProcessDualTimestamp(logId) ? Value.TRUE : Value.FALSE;
        } catch (AppianException | MiningProcessNotFoundException e) {
            // Both a missing EVENT provider and an unknown log surface here as the same unchecked
            // wrapper.
            throw new RuntimeException(e);
        }
    }

    public boolean isMiningProcessDualTimestamp(String logId) throws AppianException, MiningProcessNotFoundException {
        Set<MiningProcessProvider> processProviders = miningProcessService.getProcessProvidersByLogId(logId);
        // Takes whichever EVENT provider the set yields first. If there is no EVENT provider, an
        // `AppianException` is thrown, which `eval` then wraps.
        final MiningProcessProvider eventProvider = processProviders.stream()
                .filter(provider -> provider.getProviderType().equals(MiningProcessProvider.MiningProcessProviderType.EVENT))
                .findFirst()
                .orElseThrow(() -> new AppianException("Unable to get a mining event provider"));

        // The flags accumulate across fields, so START and COMPLETE may come from different fields
        // in any order.
        boolean hasStart = false;
        boolean hasEnd = false;
        for (MiningProcessField field : eventProvider.getMiningProcessFields()) {
            hasStart = hasStart || field.getSemanticInMining().equals(MiningDataSemanticType.START);
            hasEnd = hasEnd || field.getSemanticInMining().equals(MiningDataSemanticType.COMPLETE);
            // Returns early once both are seen. For fields [START, other, COMPLETE], the result is
            // true at the third field.
            if (hasStart && hasEnd) {
                return true;
            }
        }
        // Reached when the fields lack either semantic, including an empty field set.
        return false;
    }

    @Override
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.RDBMS;
    }
}
