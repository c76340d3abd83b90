/*
 * Reports whether a mining process is currently syncing. `eval` requires exactly one argument, the
 * process id, and loads the process through `MiningProcessService`. It returns `TRUE` only when
 * the process's sync status is `SYNC_IN_PROGRESS`. A privilege failure is logged and rethrown
 * unchecked. An id that resolves to no process raises `IllegalArgumentException`.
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
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningSyncStatus;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IsProcessSyncInProgressFunction extends Function {

    private static final long serialVersionUID = 1L;


    private static final String FN_NAME = "phq_businessProcess_isProcessSyncInProgress";

    private static final String PARAM_MINING_PROCESS_ID = "miningProcessId";

    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    private final transient MiningProcessService miningProcessService;
    private final transient KeywordedFunctionHelper keywordHelper;

    /**
     * The logger is held per instance and marked transient, like the other collaborators, so it is
     * not part of the serialized function.
     */
    private final transient Logger logger = LoggerFactory.getLogger(IsProcessSyncInProgressFunction.class);

    public IsProcessSyncInProgressFunction(MiningProcessService miningProcessService) {
        this.miningProcessService = miningProcessService;

        // The id is marked required and not null, so the helper rejects a missing or null value
        // before the lookup.
        this.keywordHelper = KeywordedFunctionHelper.builder()
                .requiredNotNull(PARAM_MINING_PROCESS_ID)
                .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext scriptContext) throws ScriptException {
        check(args, 1, 1);

        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(args);
        // The argument is expected to arrive as an `Integer` and is widened to long for the
        // service call.
        long miningProcessId = ((Integer) params.get(PARAM_MINING_PROCESS_ID)).longValue();
        MiningProcess miningProcess;
        try {
            miningProcess = miningProcessService.getById(miningProcessId);
        } catch (InsufficientPrivilegesException e) {
            // The privilege failure is logged with the id, then wrapped so it propagates out of
            // `eval` unchecked.
            logger.error("Insufficient privileges to access mining process with id: " + miningProcessId);
            throw new AppianRuntimeException(e);
        }
        // The service signals an unknown id with null, and this turns that into an argument error.
        if (miningProcess == null) {
            throw new IllegalArgumentException("Mining process with the following id was not found: " + miningProcessId);
        }
        // Any status other than `SYNC_IN_PROGRESS` yields `FALSE`.
        return miningProcess.getSyncStatus() == MiningSyncStatus.SYNC_IN_PROGRESS ? Value.TRUE : Value.FALSE;
    }
}
