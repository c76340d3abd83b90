/*
 * Exposes a context-dependent reaction keyed phq_businessProcess_updateMiningProcessCurrency that
 * sets the currency of one mining process. It reads the process uuid and a currency code from a
 * dictionary in the first argument, upper-cases the code and rejects it unless it has three
 * characters. It then loads the process by uuid, sets the currency and saves it. A bad code, a
 * missing process and AppianException are each logged and returned as error results.
 */
package com.torneno.processHq.reactions.businessProcess;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ContextDependentReactionFunction;
import com.torneno.core.util.PortablePreconditions;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.utils.ProcessMiningLogDetailsUtils;
import com.torneno.suiteapi.common.exceptions.AppianException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateMiningProcessCurrencyReaction implements ContextDependentReactionFunction {

  private final Logger logger = LoggerFactory.getLogger(UpdateMiningProcessCurrencyReaction.class);

  private final MiningProcessService miningProcessService;

  /**
   * Keys read from the argument dictionary; they are package-visible.
   */
  static final String MINING_PROCESS_UUID_PARAM = "miningProcessUuid";
  static final String UPDATED_MINING_PROCESS_CURRENCY_PARAM = "isoCode";

  public UpdateMiningProcessCurrencyReaction(MiningProcessService miningProcessService) {
    PortablePreconditions.checkNotNull(miningProcessService);
    this.miningProcessService = miningProcessService;
  }

  @Override
  public String getKey() {
    return "phq_businessProcess_updateMiningProcessCurrency";
  }

  @Override
  public Value activate(Value[] args, AppianScriptContext context) {
    // There is no argument-count check and this parsing sits outside the try, so args[0] must hold
    // an ImmutableDictionary and both keys must be present; otherwise the exception leaves the
    // method.
    ImmutableDictionary argMap = (ImmutableDictionary) args[0].getValue();
    String miningProcessUuid = argMap.get(MINING_PROCESS_UUID_PARAM).toString();
    String updatedMiningProcessCurrency = argMap.get(UPDATED_MINING_PROCESS_CURRENCY_PARAM).toString()
        .toUpperCase();

    // Only the length is checked: "usd" passes as "USD" and "EUROS" fails, but any three
    // characters are accepted.
    if (updatedMiningProcessCurrency.length() != 3) {
      return logAndReturnError(updatedMiningProcessCurrency + " is not a valid ISO currency code");
    }

    try {
      MiningProcess miningProcess = miningProcessService.getByUuid(miningProcessUuid);

      // A null result means no process has that uuid, which is reported as an error result rather
      // than thrown.
      if (miningProcess != null) {
        miningProcess.setCurrency(updatedMiningProcessCurrency);
        miningProcessService.update(miningProcess);
        return ProcessMiningLogDetailsUtils.getSuccessResults();
      }

      return logAndReturnError("Could not find mining process with uuid " + miningProcessUuid);
    } catch (AppianException e) {
      return logAndReturnError(e.getMessage());
    }
  }

  /**
   * Logs the message at error level and wraps the same text in the shared error result form.
   */
  private Value logAndReturnError(String errorMsg) {
    logger.error(errorMsg);
    return ProcessMiningLogDetailsUtils.getErrorResult(errorMsg);
  }
}
