/*
 * An expression function that looks up a mining process uuid by name and takes exactly one
 * argument. If no process matches, it returns a typed null string, not a Java null.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.miningdatasync.data.MiningProcessService;

public class GetMiningUuidByNameFunction extends Function {
    private static final long serialVersionUID = 1L;

    public static final Id FN_ID = new Id(Domain.SYS, "phq_getMiningUuidByName");

    private final transient MiningProcessService miningProcessService;

    public GetMiningUuidByNameFunction(MiningProcessService miningProcessService) {
        this.miningProcessService = miningProcessService;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context)  {
        ParameterCountException.check(value, 1, 1);
        // The name is taken from the argument value's toString form.
        String name = value[0].toString();
        String miningProcessUuid;
        // Every exception from the lookup, checked or not, is wrapped in a RuntimeException and
        // leaves the function.
        try {
             miningProcessUuid = miningProcessService.getUuidByName(name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // A null uuid from the service becomes Type.STRING's null value, so callers always get a
        // string-typed Value.
        return miningProcessUuid != null ? Type.STRING.valueOf(miningProcessUuid) : Type.STRING.nullValue();
    }

    @Override
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.RDBMS;
    }
}
