package com.torneno.processHq.function.governance;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Value;
import com.torneno.processHq.governance.service.GovernanceRecordTypeLookup;
import com.torneno.suiteapi.common.paging.PagingInfo;

/**
 * Expression function with no checked arguments. It reports whether the active user is a data
 * steward for any record.
 */
public class IsCurrentUserDataStewardFunction extends Function {
  private static final String FN_NAME = "phq_gov_isCurrentUserDataSteward";
  private static final long serialVersionUID=1L;
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  private final transient GovernanceRecordTypeLookup<PagingInfo> governanceRecordTypeLookup;

  public IsCurrentUserDataStewardFunction(GovernanceRecordTypeLookup<PagingInfo> governanceRecordTypeLookup) {
    this.governanceRecordTypeLookup = governanceRecordTypeLookup;
  }

  /**
   * Check if the active user is a current data steward for any record.
   * @return TRUE if the active user is a current data steward for any record
   * @throws ScriptException Failed to execute the function
   */
  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    // Maps the Java boolean onto the shared expression constants, so only Value.TRUE or
    // Value.FALSE is ever returned.
    return governanceRecordTypeLookup.isUserDataSteward() ? Value.TRUE : Value.FALSE;
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }
}
