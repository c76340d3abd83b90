/*
 * Exposes a one-argument expression function that reports whether the current user has full viewer
 * access to the record type with a given UUID. It hands the check to the data steward privilege
 * escalator and turns the boolean answer into a script TRUE or FALSE value.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.service.DataStewardPrivilegeEscalator;

public class DoesCurrentUserHaveFullRecordViewerAccess extends Function {
  static final String FN_NAME = "phq_businessProcess_doesCurrentUserHaveFullRecordViewerAccess";
  static final String PARAM_RECORD_TYPE_UUID = "recordTypeUuid";

  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  private static final long serialVersionUID = 1L;

  private final transient DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator;
  private final transient KeywordedFunctionHelper keywordHelper;

  public DoesCurrentUserHaveFullRecordViewerAccess(
      DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator) {
    this.dataStewardPrivilegeEscalator = dataStewardPrivilegeEscalator;

    // The helper requires the recordTypeUuid keyword and rejects a null value for it.
    keywordHelper =
        KeywordedFunctionHelper.builder().requiredNotNull(PARAM_RECORD_TYPE_UUID).build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context)
      throws ScriptException {
    // Exactly one argument is accepted, and it is read back by keyword from the helper's map.
    check(args, 1, 1);
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(args);

    String recordTypeUuid = (String) params.get(PARAM_RECORD_TYPE_UUID);
    return dataStewardPrivilegeEscalator.doesCurrentUserHaveFullRecordViewerAccess(recordTypeUuid)
        ? Value.TRUE
        : Value.FALSE;
  }
}
