/*
 * Deletes a mining process and the data tied to it when a reaction is called. It reads the id from
 * the argument dictionary, loads the process and checks the caller's privileges. It then removes
 * the log, insights, KPIs, the process itself and finally its scheduled job. A process that cannot
 * be found, or an id equal to the null constant, yields success with nothing removed. An
 * AppianException from any step is logged and returned as an error result, and the steps that ran
 * before it stay done.
 */
package com.torneno.processHq.reactions.businessProcess;

import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ContextDependentReactionFunction;
import com.torneno.core.util.PortablePreconditions;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.schedule.MiningScheduleManager;
import com.torneno.miningdatasync.service.MiningLoadJobApiHelper;
import com.torneno.miningdatasync.utils.ProcessMiningLogDetailsUtils;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.security.acl.Roles;
import com.torneno.suiteapi.common.exceptions.AppianException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteMiningProcessReaction implements ContextDependentReactionFunction {

  private final Logger logger = LoggerFactory.getLogger(RefreshMiningProcessReaction.class);
  private final MiningLoadJobApiHelper miningLoadJobApiHelper;
  private final MiningProcessService miningProcessService;
  private final MiningScheduleManager miningScheduleManager;
  private final MiningInsightService miningInsightService;
  private final MiningKpiService kpiService;

  /**
   * Dictionary key under which the first argument carries the process id.
   */
  static final String MINING_PROCESS_PROCESS_ID_PARAM = "id";

  public DeleteMiningProcessReaction(MiningLoadJobApiHelper miningLoadJobApiHelper,
      MiningProcessService miningProcessService,
      MiningInsightService miningInsightService,
      MiningScheduleManager miningScheduleManager,
      MiningKpiService kpiService) {
    PortablePreconditions.checkNotNull(miningLoadJobApiHelper);
    PortablePreconditions.checkNotNull(miningProcessService);
    PortablePreconditions.checkNotNull(miningScheduleManager);
    this.kpiService = kpiService;
    this.miningLoadJobApiHelper = miningLoadJobApiHelper;
    this.miningProcessService = miningProcessService;
    this.miningInsightService = miningInsightService;
    this.miningScheduleManager = miningScheduleManager;
  }

  @Override
  public String getKey() {
    return "phq_businessProcess_deleteMiningProcess";
  }

  @Override
  public Value activate(Value[] args, AppianScriptContext context) {
    // The first argument must hold a dictionary, and the id is read from it as a Long.
    ImmutableDictionary argMap = (ImmutableDictionary) args[0].getValue();
    Long processId = argMap.get(MINING_PROCESS_PROCESS_ID_PARAM).longValue();
    try {
      // The id is narrowed to int before it is compared with Constants.INTEGER_NULL_OBJECT. On a
      // match the whole block is skipped and success is returned.
      if (!Constants.INTEGER_NULL_OBJECT.equals(processId.intValue())) {
        MiningProcess process = miningProcessService.getById(processId);

        // An id with no stored process is treated as already deleted, so the result is success
        // rather than an error.
        if (process == null) {
          return ProcessMiningLogDetailsUtils.getSuccessResults();
        }

        String logId = process.getLogId();
        // The privilege check runs before any deletion, so if it throws, nothing has been removed
        // yet.
        miningProcessService.checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(process, Roles.MINING_PROCESS_ANALYST);
        // A log id of "-1" skips the log deletion. Every other value, including null, is passed to
        // deleteLog.
        if (!"-1".equals(logId)) {
          miningLoadJobApiHelper.deleteLog(logId);
        }
        miningInsightService.deleteInsightsByMiningProcess(processId);
        kpiService.deleteKpisByProcessId(processId);
        miningProcessService.delete(processId);
        // The scheduled job is removed last. A false result is only logged, and the reaction still
        // reports success.
        if (!miningScheduleManager.deleteEventLogJob(processId)) {
          logger.error("Unable to delete scheduled job for mining process with id: " + processId);
        }
      }
    } catch (AppianException e) {
      logger.error("Failed to delete mining process with id: " + processId, e);
      return ProcessMiningLogDetailsUtils.getErrorResult(e.getMessage());
    }
    return ProcessMiningLogDetailsUtils.getSuccessResults();
  }
}
