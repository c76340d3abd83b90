/*
 * An expression function that loads a mining process by uuid and returns either a success result
 * wrapping a grid item DTO or a failed result. It takes exactly one argument, the required
 * non-null miningProcessUuid. If access to the process itself is denied, a RuntimeException is
 * thrown. A denied case record type is logged and turned into a failed result, as is a process
 * that is not found. The data steward flag is computed only for a found process and is handed to
 * the converter together with the caller's locale.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.processHq.utils.MiningProcessResultUtils;
import com.torneno.processmining.BetaSupportedFunction;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.cdt.value.ProcessMiningGridItemDto;

import org.apache.log4j.Logger;

public class GetMiningProcessByUuid extends BetaSupportedFunction {

  private static final Logger LOG = Logger.getLogger(GetMiningProcessByUuid.class);
  private static final long serialVersionUID = 1L;
  static final String FN_NAME = "phq_getMiningProcessByUuid";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  static final String PARAM_MINING_PROCESS_UUID = "miningProcessUuid";
  private final transient MiningProcessService miningProcessService;
  private final transient KeywordedFunctionHelper keywordHelper;
  private final transient MiningProcessDtoConverter miningProcessDtoConverter;

  public GetMiningProcessByUuid(
      MiningProcessService miningProcessService,
      MiningProcessDtoConverter miningProcessDtoConverter,
      FeatureToggleClient featureToggleClient
  ) {
    super(featureToggleClient);
    this.miningProcessService = miningProcessService;
    keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNotNull(PARAM_MINING_PROCESS_UUID)
        .build(this);
    this.miningProcessDtoConverter = miningProcessDtoConverter;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
    // Exactly one argument is accepted.
    check(args, 1, 1);

    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(args);
    String uuid = (String) params.get(PARAM_MINING_PROCESS_UUID);

    // The flag stays false when no process is found, although that path returns a failed result
    // before the flag is used.
    boolean isUserDataStewardOfCaseRecord = false;
    MiningProcess miningProcess;
    try {
      miningProcess = miningProcessService.getByUuid(uuid);
      if (miningProcess != null) {
        isUserDataStewardOfCaseRecord = isUserDataStewardOfCaseRecord(miningProcess);
      }
    } catch (InsufficientPrivilegesException e) {
      throw new RuntimeException(
          "Insufficient privileges to access mining process with uuid: " + uuid, e
      );
    } catch (AppianRuntimeException ex){
      // Only the record-type-not-found-or-insufficient-privileges error code becomes a failed
      // result; any other AppianRuntimeException is rethrown unchanged.
      if(ex.getErrorCode().equals(ErrorCode.RECORD_TYPE_NOT_FOUND_INSUFFICIENT_PRIVILEGES)) {
        LOG.error("Failed to fetch Case record type for process with uuid " + uuid, ex);
        return MiningProcessResultUtils.getFailedResult();
      }
      else {
        throw ex;
      }
    }

    if (miningProcess == null) {
      return MiningProcessResultUtils.getFailedResult();
    }

    ProcessMiningGridItemDto processMiningGridItemDto = miningProcessDtoConverter.convertMiningProcessToDto(
        miningProcess,
        context.getLocale(),
        isUserDataStewardOfCaseRecord
    );

    return MiningProcessResultUtils.getSuccessResult(processMiningGridItemDto.toValue());
  }

  /**
   * The steward check works through the exception alone. The service call's outcome is ignored,
   * and the user counts as a steward unless InsufficientPrivilegesException is thrown. Other
   * exceptions propagate into eval's try block, where an AppianRuntimeException receives the
   * handling above.
   */
  private boolean isUserDataStewardOfCaseRecord(MiningProcess miningProcess) {
    try {
      miningProcessService.isCurrentUserDataStewardOfCaseRecordOfMiningProcess(
              miningProcess
        );
    } catch (InsufficientPrivilegesException ex) {
      return false;
    }
    return true;
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }
}
