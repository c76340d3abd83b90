/*
 * Replaces the role map of a mining process. It reads the process id and optional role map entries
 * from the argument dictionary. It builds a RoleMap through
 * MiningProcessSecurityUtils.buildRoleMap and stores it with the process service. Failures while
 * building or storing are logged and returned as an error result carrying the exception message.
 */
package com.torneno.processHq.reactions.businessProcess;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ContextDependentReactionFunction;
import com.torneno.core.util.PortablePreconditions;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.utils.ProcessMiningLogDetailsUtils;
import com.torneno.security.acl.RoleMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetMiningProcessSecurityReaction implements ContextDependentReactionFunction {
  private final MiningProcessService miningProcessService;
  private final Logger logger = LoggerFactory.getLogger(SetMiningProcessSecurityReaction.class);

  static final String MINING_PROCESS_ID_PARAM = "miningProcessId";
  static final String ROLE_MAP_ENTRIES_PARAM = "roleMapEntries";

  public SetMiningProcessSecurityReaction(MiningProcessService miningProcessService) {
    PortablePreconditions.checkNotNull(miningProcessService);
    this.miningProcessService = miningProcessService;
  }

  @Override
  public String getKey() {
    return "phq_businessProcess_setMiningProcessSecurity";
  }

  @Override
  public Value activate(Value[] args, AppianScriptContext context) {
    ImmutableDictionary argMap = (ImmutableDictionary) args[0].getValue();
    // The id entry must hold an Integer. This cast runs before the try, so a wrong type is not
    // turned into an error result.
    Long miningProcessId = ((Integer) argMap.get(MINING_PROCESS_ID_PARAM).getValue()).longValue();
    Value roleMapEntriesValue = argMap.get(ROLE_MAP_ENTRIES_PARAM);
    // Without an entries key the array is empty, so an empty RoleMap is built and still stored.
    Record[] roleMapEntries = roleMapEntriesValue != null
        ? (Record[]) roleMapEntriesValue.getValue()
        : new Record[]{};

    try {
      // buildRoleMap skips entries whose userOrGroup is neither a username nor a group, so those
      // entries add nothing to the map.
      RoleMap roleMap = MiningProcessSecurityUtils.buildRoleMap(roleMapEntries);
      miningProcessService.setRoleMap(miningProcessId, roleMap, false);
      return ProcessMiningLogDetailsUtils.getSuccessResults();
    } catch (Exception e) {
      logger.error("Exception while setting the rolemap for mining process with id of " + miningProcessId, e);
      return ProcessMiningLogDetailsUtils.getErrorResult(e.getMessage());
    }
  }

}
