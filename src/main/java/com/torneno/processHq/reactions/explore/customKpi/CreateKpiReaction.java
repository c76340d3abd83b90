/*
 * Creates a KPI by passing its arguments unchanged to CreateOrUpdateKpiHelper, which chooses
 * create or update from the KPI id.
 */
package com.torneno.processHq.reactions.explore.customKpi;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;

public class CreateKpiReaction implements ReactionFunction {
    private final CreateOrUpdateKpiHelper createUpdateKpiHelper;

    public CreateKpiReaction(CreateOrUpdateKpiHelper createUpdateKpiHelper) {
        this.createUpdateKpiHelper = createUpdateKpiHelper;
    }

    @Override
    public String getKey() {
        return "phq_createKpiWizard_createKpi";
    }

    @Override
    public Value activate(Value[] args) {
        return createUpdateKpiHelper.createOrUpdate(args);
    }

}
