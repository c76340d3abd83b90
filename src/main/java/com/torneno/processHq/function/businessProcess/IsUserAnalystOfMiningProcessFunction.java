/*
 * Resolves a mining process from either an id or a uuid and checks the caller against the analyst
 * role in the process's role map. Both keywords are optional, but at least one must be supplied,
 * and the id wins when both are present. Being denied read access to the process returns `FALSE`
 * rather than failing, while a process that does not exist raises `IllegalArgumentException`. The
 * role test relies on `checkExactPrivilegesInRoleMap` throwing, which the private helper turns
 * into a boolean.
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
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.Roles;
import com.google.common.base.Strings;

/**
 * This function returns 'true' if the current user holds the analyst role on the mining process
 * identified by the given id or uuid.
 */
public class IsUserAnalystOfMiningProcessFunction extends Function {

    private static final long serialVersionUID = 1L;

    static final String FN_NAME = "phq_businessProcess_isUserAnalystOfMiningProcess";

    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    /**
     * Either key may be passed; `eval` enforces that at least one is usable.
     */
    static final String PARAM_MINING_PROCESS_ID = "miningProcessId";
    static final String PARAM_MINING_PROCESS_UUID = "miningProcessUuid";

    private final transient MiningProcessService miningProcessService;
    private final transient KeywordedFunctionHelper keywordHelper;

    public IsUserAnalystOfMiningProcessFunction(MiningProcessService miningProcessService) {
        this.miningProcessService = miningProcessService;

        // Both keys are optional, so the helper accepts either one alone and the presence check is
        // done in `eval` instead.
        this.keywordHelper = KeywordedFunctionHelper.builder()
                .optional(PARAM_MINING_PROCESS_ID)
                .optional(PARAM_MINING_PROCESS_UUID)
                .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext scriptContext) throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(args);

        Long miningProcessId = params.getLong(PARAM_MINING_PROCESS_ID);
        String miningProcessUuid = params.getString(PARAM_MINING_PROCESS_UUID);
        // An empty uuid counts as absent. For example, id null with uuid "" throws, while id 5
        // with any uuid looks up by id 5.
        if (miningProcessId == null && Strings.isNullOrEmpty(miningProcessUuid)) {
            throw new IllegalArgumentException("Must provide either process id or uuid");
        }
        MiningProcess miningProcess;
        try {
            // The id takes precedence, so a uuid passed alongside an id is ignored.
            if (miningProcessId != null) {
                miningProcess = miningProcessService.getById(miningProcessId);
            } else {
                miningProcess = miningProcessService.getByUuid(miningProcessUuid);
            }
        } catch (InsufficientPrivilegesException e) {
            // A user who cannot even read the process is reported as not an analyst, not as an
            // error.
            return Value.FALSE;
        }
        if (miningProcess == null) {
            // Only the id is echoed in the error message; the uuid message omits the value.
            if (miningProcessId != null) {
                throw new IllegalArgumentException("Mining process with the following id was not found: " + miningProcessId);
            } else {
                throw new IllegalArgumentException("Unable to find a mining process with the given uuid");

            }
        }
        // The role map comes from the loaded process, and the result is `TRUE` only if the
        // service's exact-privilege check does not throw.
        return checkSufficientPrivilegesInRoleMap(miningProcess.getRoleMap(), Roles.MINING_PROCESS_ANALYST) ? Value.TRUE : Value.FALSE;
    }

    /**
     * Converts the service's exception-signalled check into a boolean, with
     * `InsufficientPrivilegesException` meaning `false`.
     */
    private boolean checkSufficientPrivilegesInRoleMap(RoleMap roleMap, Role miningProcessRole) {
        try {
            miningProcessService.checkExactPrivilegesInRoleMap(roleMap, miningProcessRole);
            return true;
        } catch (InsufficientPrivilegesException e) {
            return false;
        }
    }

    @Override
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.RDBMS;
    }
}
