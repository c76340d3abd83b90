/*
 * Answers, for a mining process, which root record type its event or case data comes from and
 * whether that record type can still be loaded. eval reads the two keyword arguments and picks the
 * EVENT or CASE provider through getMiningProcessProvider, which also checks the caller's
 * privileges on the process. It then reads the root record type UUID from the provider's dataset
 * and checks that record type under admin rights through doesRecordTypeExist. Both results go back
 * as a dictionary keyed by uuid and doesRecordTypeExist. A missing provider or a failed privilege
 * check ends the call with an IllegalStateException instead.
 */
package com.torneno.processHq.function.scope;

import com.torneno.core.Constants;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityEscalator;

import java.util.Optional;

import org.apache.log4j.Logger;

/**
 * Spreadsheet Function:
 * a!phq_scopeOverview_getRecordInfoFromMiningProcess(miningProcessId, isForEvent)
 */
public class GetRecordInfoFromMiningProcessFunction extends Function {
    private static final Logger LOG = Logger.getLogger(GetRecordInfoFromMiningProcessFunction.class);

    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_scopeOverview_getRecordInfoFromMiningProcess");

    private static final String PARAM_MINING_PROCESS_ID = "miningProcessId";
    private static final String PARAM_IS_FOR_EVENT = "isForEvent";

    private static final String RESULT_KEY_UUID = "uuid";
    private static final String RESULT_KEY_RECORD_TYPE_EXISTS = "doesRecordTypeExist";

    private final transient MiningProcessService miningProcessService;
    private final transient RecordTypeDefinitionService rtdService;
    private final transient SecurityEscalator securityEscalator;
    private final transient KeywordedFunctionHelper keywordHelper;

    public GetRecordInfoFromMiningProcessFunction(
            MiningProcessService miningProcessService,
            RecordTypeDefinitionService rtdService,
            SecurityEscalator securityEscalator
    ) {
        this.miningProcessService = miningProcessService;
        this.rtdService = rtdService;
        this.securityEscalator = securityEscalator;
        // Both arguments must be present and non-null; in eval the helper maps the positional
        // Value array onto these two names.
        keywordHelper = KeywordedFunctionHelper.builder()
                .requiredNotNull(PARAM_MINING_PROCESS_ID)
                .requiredNotNull(PARAM_IS_FOR_EVENT)
                .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
        // The id is read as an integer value and then widened to long for the provider lookup.
        final long miningProcessId = params.getInt(PARAM_MINING_PROCESS_ID).intValue();
        final boolean isForEvent = params.getBoolean(PARAM_IS_FOR_EVENT);
        final MiningProcessProvider miningProcessProvider;
        // isForEvent true selects the EVENT provider and false the CASE provider; for example,
        // isForEvent false with process 7 looks for the CASE provider of process 7.
        if (isForEvent) {
            miningProcessProvider = getMiningProcessProvider(miningProcessId,
                    MiningProcessProvider.MiningProcessProviderType.EVENT);
        } else {
            miningProcessProvider = getMiningProcessProvider(miningProcessId,
                    MiningProcessProvider.MiningProcessProviderType.CASE);
        }
        String recordTypeUuid = miningProcessProvider.getDataset().getRootRecordTypeUuid();
        // Runs as admin so the lookup is not limited by the caller's own record type rights; the
        // caller was already checked against the process in getMiningProcessProvider.
        boolean doesRecordTypeExist = securityEscalator.runAsAdmin(() -> doesRecordTypeExist(recordTypeUuid));
        return FluentImmutableDictionary.create()
                .put(RESULT_KEY_UUID, Type.STRING.valueOf(recordTypeUuid))
                .put(RESULT_KEY_RECORD_TYPE_EXISTS, Type.BOOLEAN.valueOf(doesRecordTypeExist ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE))
                .toValue();
    }

    private MiningProcessProvider getMiningProcessProvider(
            long miningProcessId,
            MiningProcessProvider.MiningProcessProviderType miningProcessProviderType) {
        Optional<MiningProcessProvider> miningProcessProviderOpt;
        try {
            // Takes the first provider whose type matches, so if several match only the first in
            // the service's list is used.
            miningProcessProviderOpt = miningProcessService.getProcessProviders(miningProcessId).stream()
                    .filter(provider -> provider.getProviderType() == miningProcessProviderType)
                    .findFirst();
            // The privilege check needs the provider's mining process, so it only runs once a
            // matching provider was found; it checks the caller against the MINING_PROCESS_ANALYST
            // role for that process.
            if (miningProcessProviderOpt.isPresent()) {
                miningProcessService.checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(
                        miningProcessProviderOpt.get().getMiningProcess(), Roles.MINING_PROCESS_ANALYST);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to find the " + miningProcessProviderType + " provider for the " +
                    "MiningProcess with id=" + miningProcessId, e);
        }
        // Reached with an empty Optional when the process has no provider of the requested type,
        // and fails with the same message as the catch above.
        return miningProcessProviderOpt.orElseThrow(() -> new IllegalStateException("Failed to find the " + miningProcessProviderType +
                " provider for the MiningProcess with id=" + miningProcessId));
    }

    /**
     * Treats any exception from the read-only lookup as absence and logs it, so a false result can
     * also mean the lookup failed for another reason.
     */
    private boolean doesRecordTypeExist(String rtdUuid) {
        try {
            rtdService.getByUuid_readOnly(rtdUuid);
            return true;
        } catch (Exception e) {
            LOG.error("Failed to fetch record type with uuid " + rtdUuid, e);
            return false;
        }
    }

    @Override
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.RDBMS;
    }
}
