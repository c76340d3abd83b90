/*
 * Deletes a mining scope by id together with what belongs to it. Insights are removed first, then
 * each KPI of the scope one by one, and finally the scope itself. The reply is a map whose single
 * "success" entry is true, or false after any exception in those steps is logged.
 */
package com.torneno.processHq.reactions.explore.scope;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.persistence.service.MiningScopeService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteScopeReaction implements ReactionFunction {

    private static final String SUCCESS = "success";
    private final MiningScopeService miningScopeService;
    private final MiningKpiService miningKpiService;
    private final MiningInsightService miningInsightService;
    private static final Logger logger = LoggerFactory.getLogger(DeleteScopeReaction.class);
    public DeleteScopeReaction(MiningScopeService miningScopeService, MiningKpiService miningKpiService, MiningInsightService miningInsightService) {
        this.miningScopeService = miningScopeService;
        this.miningKpiService = miningKpiService;
        this.miningInsightService = miningInsightService;
    }

    @Override
    public String getKey() {
        return "phq_scopeOverview_deleteScope";
    }

    @Override
    public Value activate(Value[] args) {
        // The argument check and the id cast sit outside the try, so a wrong argument count or
        // type throws to the caller instead of producing success false.
        ParameterCountException.check(args, 1, 1);
        // The argument must hold an Integer, which is unboxed and widened: 42 becomes 42L; any
        // other value type fails the cast.
        long scopeId = (long)(int)args[0].getValue();
        try {
            // Dependents go before the scope: insights, then KPIs, then the scope.
            miningInsightService.deleteInsightsByScope(scopeId);
            List<MiningKpi> miningKpis = miningKpiService.getMiningKpisByScopeId(scopeId);
            for (MiningKpi kpi : miningKpis) {
                miningKpiService.delete(kpi.getId());
            }
            miningScopeService.deleteScope(scopeId);
            return Type.MAP.valueOf(ImmutableDictionary.of(SUCCESS, Value.TRUE));
        } catch (Exception e) {
            logger.error("Failed to delete scope with id " + scopeId, e);
            return Type.MAP.valueOf(ImmutableDictionary.of(SUCCESS, Value.FALSE));
        }
    }
}
