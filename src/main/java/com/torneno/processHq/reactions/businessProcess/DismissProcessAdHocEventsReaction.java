/*
 * Passes a mining process id to the ad hoc event service's dismiss operation. The boolean it
 * returns becomes either a success result or an error result with a fixed message.
 */
package com.torneno.processHq.reactions.businessProcess;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ContextDependentReactionFunction;
import com.torneno.miningdatasync.data.MiningProcessAdHocEventService;
import com.torneno.miningdatasync.utils.ProcessMiningLogDetailsUtils;

/**
 * Dismisses the ad hoc events of a mining process.
 */
public class DismissProcessAdHocEventsReaction implements ContextDependentReactionFunction {

  private static final String DISMISS_AD_HOC_EVENTS_KEY = "phq_businessProcess_dismissAdHocEvents";
  private final MiningProcessAdHocEventService miningProcessAdHocEventService;

  public DismissProcessAdHocEventsReaction(MiningProcessAdHocEventService miningProcessAdHocEventService) {
    this.miningProcessAdHocEventService = miningProcessAdHocEventService;
  }

  @Override
  public String getKey() {
    return DISMISS_AD_HOC_EVENTS_KEY;
  }

  @Override
  public Value activate(Value[] args, AppianScriptContext context) {
    // The single argument is cast to an integer and widened to Long for use as the process id.
    Long miningProcessId = Type.INTEGER.castStorage(args[0], context).longValue();
    // Nothing is caught here, so any exception from the service reaches the caller instead of
    // becoming an error result.
    boolean successfulDismissal = miningProcessAdHocEventService.dismissAdHocEvents(miningProcessId);
    if (successfulDismissal) {
      return ProcessMiningLogDetailsUtils.getSuccessResults();
    } else {
      return ProcessMiningLogDetailsUtils.getErrorResult("Failed to dismiss process ad hoc events");
    }
  }
}
