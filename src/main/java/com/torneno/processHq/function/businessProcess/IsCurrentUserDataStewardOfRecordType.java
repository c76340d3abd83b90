/*
 * Expression function that answers whether the current user is a data steward of a record type,
 * going only by the exceptions MiningProcessService raises. A normal return from the service means
 * yes, and InsufficientPrivilegesException means no. A record-type-not-found error code is
 * resolved by the treatDeletedAsLackingAccess flag, and any other AppianRuntimeException is
 * rethrown unchanged.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import org.apache.log4j.Logger;

/**
 * For any given recordUuid:
 * - returns true if the current user is a data steward of the record type
 * - returns false if the user lacks privileges
 * - if the record type cannot be found, returns false only when treatDeletedAsLackingAccess is set
 */
public class IsCurrentUserDataStewardOfRecordType extends Function {

  private static final Logger LOG = Logger.getLogger(IsCurrentUserDataStewardOfRecordType.class);


  static final String FN_NAME = "phq_businessProcess_isCurrentUserDataStewardOfRecordType";

  static final String PARAM_RECORD_UUID = "recordUuid";

  static final String PARAM_TREAT_DELETED_AS_LACKING_ACCESS = "treatDeletedAsLackingAccess";

  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  private static final long serialVersionUID = 1L;

  private final transient MiningProcessService miningProcessService;

  private final transient KeywordedFunctionHelper keywordHelper;

  public IsCurrentUserDataStewardOfRecordType(MiningProcessService miningProcessService) {
    this.miningProcessService = miningProcessService;
    // Both keywords must be present and non-null.
    this.keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNotNull(PARAM_RECORD_UUID)
        .requiredNotNull(PARAM_TREAT_DELETED_AS_LACKING_ACCESS)
        .build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
    // Requires exactly two arguments.
    check(
        args,
        2,
        2);
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(args);
    String recordUuid = (String) params.get(PARAM_RECORD_UUID);
    boolean treatDeletedAsLackingAccess = params.getBoolean(PARAM_TREAT_DELETED_AS_LACKING_ACCESS);

    try {
      // The service's return value is discarded; only a normal return, with no exception, counts
      // as stewardship.
      miningProcessService.isCurrentUserDataStewardOfRecordType(
          recordUuid);
      return Value.TRUE;
    } catch (InsufficientPrivilegesException insufficientPrivilegesException) {
      return Value.FALSE;
    } catch (AppianRuntimeException e) {
      // Received if the record type was not found
      if (e.getErrorCode().equals(ErrorCode.RECORD_TYPE_NOT_FOUND_INSUFFICIENT_PRIVILEGES)) {
        LOG.error("Failed to fetch record type with uuid " + recordUuid, e);
        if (treatDeletedAsLackingAccess) {
          return Value.FALSE;
        }
        // With the flag false, a missing record type is reported as TRUE rather than as lacking
        // access.
        return Value.TRUE;
      }
      throw e;
    }
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }
}
