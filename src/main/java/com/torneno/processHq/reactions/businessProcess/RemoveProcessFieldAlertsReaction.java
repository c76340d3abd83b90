/*
 * Deletes selected field alerts of a mining process. The process UUID comes from the first
 * argument and the alert ids from the second. The result reports whether the alert service
 * succeeded.
 */
package com.torneno.processHq.reactions.businessProcess;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ContextDependentReactionFunction;
import com.torneno.miningdatasync.data.MiningProcessFieldAlertService;
import com.torneno.miningdatasync.utils.ProcessMiningLogDetailsUtils;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Remove process field alerts instances from the mining process
 */
public class RemoveProcessFieldAlertsReaction implements ContextDependentReactionFunction {

  private static final String REMOVE_PROCESS_FIELD_ALERT_KEY = "phq_businessProcess_removeProcessFieldAlerts";
  private final MiningProcessFieldAlertService miningProcessFieldAlertService;

  public RemoveProcessFieldAlertsReaction(MiningProcessFieldAlertService miningProcessFieldAlertService) {
    this.miningProcessFieldAlertService = miningProcessFieldAlertService;
  }

  @Override
  public String getKey() {
    return REMOVE_PROCESS_FIELD_ALERT_KEY;
  }

  @Override
  public Value activate(Value[] args, AppianScriptContext context) {
    // The UUID is taken from the first argument's value via toString, with no type cast.
    String miningProcessUuid = args[0].getValue().toString();
    // The second argument is cast to a list of integers, which yields a boxed Integer array.
    Integer[] processFieldAlertIdsToRemoveAsArray = Type.LIST_OF_INTEGER.cast(args[1], context).getValue();

    // Ids are widened to Long and gathered in a Set, so duplicates collapse: [4, 4, 7] becomes {4,
    // 7}.
    Set<Long> processFieldAlertIdsToRemove = Arrays.stream(processFieldAlertIdsToRemoveAsArray)
            .mapToLong(Long::valueOf).boxed().collect(Collectors.toSet());

    // The service's boolean is the only failure signal, and a false result maps to a fixed error
    // message.
    boolean successfulDeletion = miningProcessFieldAlertService.delete(miningProcessUuid, processFieldAlertIdsToRemove);
    if (successfulDeletion) {
      return ProcessMiningLogDetailsUtils.getSuccessResults();
    } else {
      return ProcessMiningLogDetailsUtils.getErrorResult("Failed to remove process field alerts");
    }
  }
}
