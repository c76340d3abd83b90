/*
 * Clears the ad hoc events of a mining process by emptying them on the fields of its event-type
 * provider and saving the process. The events are looked up first. When there are none, nothing
 * else is read and success is returned. Any exception along the way, including a missing event
 * provider, becomes one fixed error result.
 */
package com.torneno.processHq.reactions.businessProcess;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ContextDependentReactionFunction;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessAdHocEvent;
import com.torneno.miningdatasync.data.MiningProcessAdHocEventService;
import com.torneno.miningdatasync.data.MiningProcessField;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.utils.ProcessMiningLogDetailsUtils;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Removes the ad hoc events of a mining process.
 */
public class RemoveMiningProcessAdHocEventsReaction implements ContextDependentReactionFunction {

  private static final String REMOVE_AD_HOC_EVENTS_KEY = "phq_businessProcess_removeAdHocEvents";
  private final MiningProcessAdHocEventService miningProcessAdHocEventService;
  private final MiningProcessService miningProcessService;

  public RemoveMiningProcessAdHocEventsReaction(
      MiningProcessAdHocEventService miningProcessAdHocEventService, MiningProcessService miningProcessService) {
    this.miningProcessAdHocEventService = miningProcessAdHocEventService;
    this.miningProcessService = miningProcessService;
  }

  @Override
  public String getKey() {
    return REMOVE_AD_HOC_EVENTS_KEY;
  }

  @Override
  public Value activate(Value[] args, AppianScriptContext context) {
    // The single argument is cast to an integer and widened to Long for the service calls.
    Long miningProcessId = Type.INTEGER.castStorage(args[0], context).longValue();

    try {
      List<MiningProcessAdHocEvent> allAdHocEvents = miningProcessAdHocEventService.getByMiningProcessId(miningProcessId);
      // This list only decides whether any work is needed. The events that get cleared are reached
      // through the provider's fields.
      if (!allAdHocEvents.isEmpty()) {
        Set<MiningProcessProvider> miningProcessProviders = miningProcessService.getProcessProviders(miningProcessId);
        // Providers come in a Set, so if several have type EVENT, findAny may return any one of
        // them.
        Optional<MiningProcessProvider> eventProviderOpt = miningProcessProviders.stream()
            .filter(provider -> MiningProcessProvider.MiningProcessProviderType.EVENT == provider.getProviderType())
            .findAny();

        if (!eventProviderOpt.isPresent()) {
          // Thrown only to reach the catch below, which returns the error result.
          throw new Exception ();
        }
        MiningProcessProvider eventProvider = eventProviderOpt.get();
        MiningProcess miningProcess = eventProvider.getMiningProcess();
        Set<MiningProcessField> miningProcessFields = eventProvider.getMiningProcessFields();
        // Clear the ad hoc events on each field that holds any and save the mining process,
        // instead of deleting the events directly.
        for (MiningProcessField miningProcessField : miningProcessFields) {
          Set<MiningProcessAdHocEvent> adHocEvents = miningProcessField.getMiningProcessAdHocEvents();
          if (adHocEvents != null && !adHocEvents.isEmpty()) {
            // Set to an empty immutable set, not null, so later reads of this field see an empty
            // set.
            miningProcessField.setMiningProcessAdHocEvents(ImmutableSet.of());
            // The process is saved once for each field that held events: with three such fields,
            // update runs three times.
            miningProcessService.update(miningProcess);
          }
        }
      }
      return ProcessMiningLogDetailsUtils.getSuccessResults();
    } catch (Exception e) {
      return ProcessMiningLogDetailsUtils.getErrorResult("Failed to remove process ad hoc events");
    }
  }
}
