/*
 * Expression function that suggests an unused mining process name by looking names up in the
 * service. It returns the given name unchanged when no process has it. Otherwise it tries the name
 * with -1, -2 and so on appended and returns the first candidate whose lookup gives null.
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
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.miningdatasync.data.MiningProcessService;

public class GetNextMiningProcessNameFunction extends Function {

    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_businessProcess_getNextMiningProcessName");
    private final transient MiningProcessService miningProcessService;
    private final transient KeywordedFunctionHelper keywordHelper;
    private static final String PARAM_MINING_PROCESS_NAME = "miningProcessName";

    public GetNextMiningProcessNameFunction(MiningProcessService miningProcessService) {
        this.miningProcessService = miningProcessService;
        // Registers miningProcessName with the keyword helper as required and not null.
        keywordHelper =  KeywordedFunctionHelper.builder()
                    .requiredNotNull(PARAM_MINING_PROCESS_NAME)
                    .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
        String name = params.getString(PARAM_MINING_PROCESS_NAME);
        String newName = name;
        try {
            String miningProcessUuid = miningProcessService.getUuidByName(name);
            // Example: if Orders and Orders-1 exist but Orders-2 does not, the loop tries Orders-1
            // (taken) and then Orders-2 (free), and returns Orders-2. The suffix is always added
            // to the original name, never to the previous candidate.
            int itr = 1;
            while (miningProcessUuid != null) {
                newName = name + "-" + itr;
                miningProcessUuid = miningProcessService.getUuidByName(newName);
                itr++;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return Type.STRING.valueOf(newName);
    }

    /**
     * Reports the relational-database resource category for the name lookups.
     */
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.RDBMS;
    }
}
