/*
 * Updates a KPI through the same CreateOrUpdateKpiHelper path as creation, which updates only when
 * the KPI value carries a positive id.
 */
package com.torneno.processHq.reactions.explore.customKpi;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;

public class UpdateKpiReaction implements ReactionFunction {
    private final CreateOrUpdateKpiHelper createUpdateKpiHelper;

    public UpdateKpiReaction(CreateOrUpdateKpiHelper createUpdateKpiHelper) {
        this.createUpdateKpiHelper = createUpdateKpiHelper;
    }

    @Override
    public String getKey() {
        return "phq_createKpiWizard_updateKpi";
    }

    @Override
    public Value activate(Value[] args) {
        return createUpdateKpiHelper.createOrUpdate(args);
    }

}
