/*
 * Reports whether the current user is data steward of the case record type tied to a mining
 * process. The service method called here signals its answer through exceptions rather than a
 * return value. A normal return gives `TRUE`. `InsufficientPrivilegesException` gives `FALSE`.
 * `ObjectNotFoundException` becomes `IllegalArgumentException`. An `AppianRuntimeException`
 * carrying the record-type-not-found-insufficient-privileges code is logged and gives `FALSE`. A
 * null id gives `FALSE` without any lookup.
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
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import org.apache.log4j.Logger;

/**
 * This function returns 'true' if the current user has data steward access to the case record type that corresponds
 * to this mining process.
 */
public class IsUserDataStewardOfCaseRecordOfMiningProcess extends Function {
    /**
     * Used only to record the downgraded record-type lookup failure.
     */
    private static final Logger LOG = Logger.getLogger(IsUserDataStewardOfCaseRecordOfMiningProcess.class);
    private static final long serialVersionUID = 1L;

    static final String FN_NAME = "phq_isUserDataStewardOfCaseRecordOfMiningProcess";

    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    static final String PARAM_MINING_PROCESS_ID = "miningProcessId";

    private final transient MiningProcessService miningProcessService;
    private final transient KeywordedFunctionHelper keywordHelper;

    public IsUserDataStewardOfCaseRecordOfMiningProcess(MiningProcessService miningProcessService) {
        this.miningProcessService = miningProcessService;

        // The id is optional, so a null value reaches `eval` and is handled there.
        this.keywordHelper = KeywordedFunctionHelper.builder()
                .optional(PARAM_MINING_PROCESS_ID)
                .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext scriptContext) throws ScriptException {
        // Exactly one argument must be passed, even though its value may be null.
        check(args, 1, 1);

        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(args);
        final Long miningProcessId = params.getLong(PARAM_MINING_PROCESS_ID);
        // A null id short-circuits to `FALSE` without contacting the service.
        if (miningProcessId == null) {
            return Value.FALSE;
        }

        try {
            // The return value is ignored; only whether the call throws decides the result.
            miningProcessService.isCurrentUserDataStewardOfCaseRecordOfMiningProcess(miningProcessId);
            return Value.TRUE;
        } catch (InsufficientPrivilegesException insufficientPrivilegesException) {
            return Value.FALSE;
        } catch (ObjectNotFoundException objectNotFoundException) {
            // A process that does not exist is reported as a bad argument rather than as `FALSE`.
            throw new IllegalArgumentException("Mining process with the following id was not found: " + miningProcessId);
        } catch (AppianRuntimeException e) {

            // Only this error code is turned into `FALSE`; the check reads the code, not the
            // exception type.
            if (e.getErrorCode().equals(ErrorCode.RECORD_TYPE_NOT_FOUND_INSUFFICIENT_PRIVILEGES)) {
                /* In the case that we can't read the record type due to insufficient privileges, we can
                   assert that the current user is not the data steward for this record type.
                 */
                LOG.error("Failed to fetch Case record type for process with id " + miningProcessId, e);
                return Value.FALSE;
            }

            // Runtime errors with any other code propagate unchanged.
            throw e;
        }
    }

    @Override
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.RDBMS;
    }
}
