/*
 * Starts a mining load job for the process whose id arrives in the argument dictionary. The start
 * is skipped for the marker id, and the call reports either success or an error result.
 */
package com.torneno.processHq.reactions.businessProcess;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ContextDependentReactionFunction;
import com.torneno.core.util.PortablePreconditions;
import com.torneno.miningdatasync.service.MiningLoadJobService;
import com.torneno.miningdatasync.utils.ProcessMiningLogDetailsUtils;
import com.torneno.suiteapi.common.exceptions.AppianException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefreshMiningProcessReaction implements ContextDependentReactionFunction {
  private final Logger logger = LoggerFactory.getLogger(RefreshMiningProcessReaction.class);
  private final MiningLoadJobService miningLoadJobService;

  /**
   * Dictionary key holding the process id in the first argument.
   */
  static final String MINING_PROCESS_ID_PARAM = "miningProcessId";

  public RefreshMiningProcessReaction(MiningLoadJobService miningLoadJobService) {
    PortablePreconditions.checkNotNull(miningLoadJobService);
    this.miningLoadJobService = miningLoadJobService;
  }

  @Override
  public String getKey() {
    return "phq_businessProcess_refreshMiningProcess";
  }

  @Override
  public Value activate(Value[] args, AppianScriptContext context) {
    ImmutableDictionary argMap = (ImmutableDictionary) args[0].getValue();
    // Read as a primitive long, so the int marker below is compared after widening, as
    // -2147483648.
    long miningProcessId = argMap.get(MINING_PROCESS_ID_PARAM).longValue();
    try {
      // Integer.MIN_VALUE marks a null integer id
      if (miningProcessId != Integer.MIN_VALUE) {
        miningLoadJobService.startMiningLoadJob(miningProcessId);
      }
    } catch (AppianException ex) {
      logger.error("Failed to update mining process with id " + miningProcessId, ex);
      return ProcessMiningLogDetailsUtils.getErrorResult(ex.getMessage());
    }
    return ProcessMiningLogDetailsUtils.getSuccessResults();
  }

}
