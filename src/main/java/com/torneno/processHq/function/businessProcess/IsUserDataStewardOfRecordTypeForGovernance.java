/*
 * Answers whether a named user is data steward of a record type, but only for a caller who has
 * data governor access. Two positional arguments, a record uuid and a username, are cast to
 * strings. The escalator is asked about the current user first. The validator is consulted only
 * when that check passes; otherwise the result is `FALSE` with no steward lookup.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.miningdatasync.data.DataStewardAccessValidator;
import com.torneno.record.service.DataStewardPrivilegeEscalator;

public class IsUserDataStewardOfRecordTypeForGovernance extends Function {

    static final String FN_NAME = "phq_businessProcess_isUserDataStewardOfRecordTypeForGovernance";

    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    /**
     * The keyword order matches the positions `eval` reads: index 0 is the record uuid and index 1
     * is the username.
     */
    static final String[] KEYWORDS = {"recordUuid", "username"};

    private static final long serialVersionUID = 1L;

    private final transient DataStewardAccessValidator dataStewardAccessValidator;
    private final transient DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator;

    public IsUserDataStewardOfRecordTypeForGovernance(DataStewardAccessValidator dataStewardAccessValidator,
                                                      DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator) {
        this.dataStewardAccessValidator = dataStewardAccessValidator;
        this.dataStewardPrivilegeEscalator = dataStewardPrivilegeEscalator;
        // Registers the keyword names so callers can pass arguments by name in the order `eval`
        // expects.
        super.setKeywords(KEYWORDS);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext scriptContext) throws ScriptException {
        // Exactly two arguments are required.
        check(args, 2, 2);

        // `castStorage` converts each argument value to string storage in the current script
        // context.
        final String recordUuid = Type.STRING.castStorage(args[0], scriptContext);
        final String username = Type.STRING.castStorage(args[1], scriptContext);

        // The governor check is about the current user, while the steward check is about the
        // `username` argument.
        if (dataStewardPrivilegeEscalator.doesCurrentUserHaveDataGovernorAccess()) {
            return dataStewardAccessValidator.isSelectedUserDataStewardOfRecordType(recordUuid, username) ? Value.TRUE : Value.FALSE;
        } else {
            // If the current user is not a data governor, they should not be able to read this data steward information
            return Value.FALSE;
        }
    }

    @Override
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.RDBMS;
    }
}
