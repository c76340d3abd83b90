/*
 * Expression function that returns the currency code of the mining process with a given UUID. It
 * loads the process through the mining process service and returns the shared failed result when
 * no process is found. Otherwise it returns the process currency as a string, falling back to USD
 * when none is set.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.processHq.utils.MiningProcessResultUtils;

public class GetMiningProcessCurrencyFunction extends Function {
  private static final long serialVersionUID = 1L;

  static final String PARAM_MINING_PROCESS_UUID = "miningProcessUuid";

  public static final Id FN_ID = new Id(Domain.SYS, "phq_getMiningProcessCurrency");
  /**
   * Fallback ISO 4217 code used when a process has no currency set.
   */
  private static final String DEFAULT_CURRENCY_ISO = "USD";
  private final transient MiningProcessService miningProcessService;
  private final transient KeywordedFunctionHelper keywordHelper;

  public GetMiningProcessCurrencyFunction(MiningProcessService miningProcessService) {
    this.miningProcessService = miningProcessService;
    // The miningProcessUuid keyword is required and may not be null.
    this.keywordHelper =
        KeywordedFunctionHelper.builder().requiredNotNull(PARAM_MINING_PROCESS_UUID).build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context)
      throws ScriptException {
    ParameterCountException.check(value, 1, 1);
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
    String miningProcessUuid = (String) params.get(PARAM_MINING_PROCESS_UUID);

    MiningProcess miningProcess;

    try {
      miningProcess = miningProcessService.getByUuid(miningProcessUuid);
    } catch (InsufficientPrivilegesException e) {
      // Missing privileges surface as an unchecked exception carrying the UUID, not as the failed
      // result used for a missing process.
      throw new RuntimeException(
          "Insufficient privileges to access mining process with uuid: " + miningProcessUuid, e);
    }

    if (miningProcess == null) {
      // A missing process yields the shared failed result rather than a currency string, so
      // callers must handle both shapes.
      return MiningProcessResultUtils.getFailedResult();
    }

    String miningProcessCurrency =
        miningProcess.getCurrency() != null ? miningProcess.getCurrency() : DEFAULT_CURRENCY_ISO;

    return Type.STRING.valueOf(miningProcessCurrency);
  }
}
