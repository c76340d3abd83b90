/*
 * Reports whether the process mining front end can be contacted. It answers true only when the
 * injected client configuration holds a registered redirect URI whose string form is not empty.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.oauth.inbound.authserver.clients.pm.ProcessMiningFrontEndClientConfig;

import java.net.URI;

public class CanContactProcessMiningFunction extends Function {
    public static final Id FN_ID = new Id(Domain.SYS, "phq_businessProcess_canContactProcessMining");
    private static final long serialVersionUID = 1L;
    private final transient ProcessMiningFrontEndClientConfig pmConfig;

    public CanContactProcessMiningFunction(ProcessMiningFrontEndClientConfig pmConfig) {
        this.pmConfig = pmConfig;
    }

    @Override
    public final Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) {
        URI pmUri = pmConfig.getRegisteredRedirectUri();

        // Both checks matter: a missing URI and one with empty text each give false. The arguments
        // are never read, so every call with the same configuration gives the same answer.
        if (pmUri != null && !Strings.isNullOrEmpty(pmUri.toString())) {
            return Value.TRUE;
        }
        else {
            return Value.FALSE;
        }
    }
}
