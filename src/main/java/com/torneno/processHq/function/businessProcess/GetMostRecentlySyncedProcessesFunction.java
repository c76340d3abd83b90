/*
 * Exposes an expression function that asks the mining process service for its most recently synced
 * processes and returns them as a list of converted values, keeping the service's order. The
 * caller's single argument is passed through as the maximum count. One batched access query is
 * made for all returned ids. Each process is then converted with the context locale and a flag
 * saying whether its id was among those the query returned.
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
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetMostRecentlySyncedProcessesFunction extends Function {

    private static final String FN_NAME = "phq_getMostRecentlySyncedProcesses";
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    /**
     * Single keyword registered in the constructor; it names the one argument that eval reads.
     */
    private static final String[] KEYWORDS = { "maxResults" };
    /**
     * Both services are transient, so Java serialization of this function leaves them out; they
     * are set only through the constructor.
     */
    private final transient MiningProcessService miningProcessService;
    private final transient MiningProcessDtoConverter miningProcessDtoConverter;

    public GetMostRecentlySyncedProcessesFunction(MiningProcessService miningProcessService,
            MiningProcessDtoConverter miningProcessDtoConverter) {
        this.miningProcessService = miningProcessService;
        this.miningProcessDtoConverter = miningProcessDtoConverter;
        setKeywords(KEYWORDS);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        // Checks the argument count against a minimum and maximum of one before value[0] is read.
        super.check(value, 1, 1);
        int maxResults = value[0].intValue();

        List<MiningProcess> miningProcessList = miningProcessService.getMostRecentlySyncedProcesses(maxResults);

        List<Value> miningProcessValues = new ArrayList<>();
        // An empty process list skips the access query. Otherwise one call over all ids returns
        // the ids treated as having case data steward access, so the loop below needs no query per
        // process.
        List<Long> caseDataStewardProcessIds = miningProcessList.isEmpty() ? Collections.emptyList()
                : miningProcessService.filterIdsWithCaseDataStewardAccess(
                        miningProcessList.stream().map(MiningProcess::getId).toList());
        // List.contains scans the returned ids for each process, and a process whose id is absent
        // is converted with false.
        miningProcessList.forEach(miningProcess -> miningProcessValues
                .add(miningProcessDtoConverter.convertMiningProcessToDto(miningProcess, context.getLocale(),
                        caseDataStewardProcessIds.contains(miningProcess.getId())).toValue()));
        // When the service returns no processes, the result is an empty list value.
        return Type.LIST.valueOf(miningProcessValues.toArray());
    }

    @Override
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.RDBMS;
    }
}
