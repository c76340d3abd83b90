/*
 * Lists every mining process as grid item values wrapped in a success result. The service supplies
 * all processes, and then one batched call finds which of their ids carry case data steward
 * access. The converter turns each process into a DTO, using the context locale and that
 * per-process flag.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentValueList;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.processHq.utils.MiningProcessResultUtils;
import com.torneno.processmining.BetaSupportedFunction;
import com.torneno.type.cdt.value.ProcessMiningGridItemDto;

import java.util.Collections;
import java.util.List;

public class GetAllMiningProcessesFunction extends BetaSupportedFunction {
    private static final long serialVersionUID = 1L;

    static final String FN_NAME = "phq_getAllMiningProcesses";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    private final transient MiningProcessService miningProcessService;
    private final transient MiningProcessDtoConverter miningProcessDtoConverter;

    public GetAllMiningProcessesFunction(MiningProcessService miningProcessService,
                                              MiningProcessDtoConverter miningProcessDtoConverter,
                                              FeatureToggleClient featureToggleClient) {
        super(featureToggleClient);
        this.miningProcessService = miningProcessService;
        this.miningProcessDtoConverter = miningProcessDtoConverter;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
        check(args, 0, 0);
        FluentValueList miningProcessDtoList = new FluentValueList();

        List<MiningProcess> miningProcessList = miningProcessService.getAll();
        // The access lookup is skipped when there are no processes, so the service is never asked
        // to filter an empty id list. A single call covers all ids instead of one call per
        // process.
        List<Long> caseDataStewardProcessIds = miningProcessList.isEmpty()
                ? Collections.emptyList()
                : miningProcessService.filterIdsWithCaseDataStewardAccess(miningProcessList.stream().map(MiningProcess::getId).toList());
        for (MiningProcess miningProcess : miningProcessList) {
            // The flag is true only when this process's id came back from the access filter. For
            // example, if ids 4 and 9 are fetched and only 9 is returned, process 9 gets true and
            // process 4 gets false.
            ProcessMiningGridItemDto processMiningGridItemDto = miningProcessDtoConverter.convertMiningProcessToDto(miningProcess, context.getLocale(), caseDataStewardProcessIds.contains(miningProcess.getId()));
            miningProcessDtoList.add(processMiningGridItemDto.toValue());
        }
        // Items keep the order in which getAll returned the processes.
        return MiningProcessResultUtils.getSuccessResult(miningProcessDtoList.toValue());
    }

    @Override
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.RDBMS;
    }

}
