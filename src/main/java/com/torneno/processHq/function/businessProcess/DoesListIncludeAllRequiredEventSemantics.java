package com.torneno.processHq.function.businessProcess;

import com.torneno.core.Constants;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningSemanticType;

/**
 * Returns true only when the list holds CASE_ID, ACTION, and at least one of START or COMPLETE.
 * For example, [CASE_ID, ACTION, COMPLETE] gives true and [CASE_ID, START, COMPLETE] gives false.
 */
public class DoesListIncludeAllRequiredEventSemantics extends Function {
  static final String FN_NAME = "phq_businessProcess_doesListIncludeAllRequiredEventSemantics";
  static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  private static final long serialVersionUID = 1L;
  private static final String PARAM_EVENT_SEMANTICS_LIST = "eventSemanticsList";
  private final transient KeywordedFunctionHelper keywordHelper =
      KeywordedFunctionHelper.builder().requiredNotNull(PARAM_EVENT_SEMANTICS_LIST).build(this);

  @Override
  public Value eval(EvalPath ep, Value[] params, AppianScriptContext asc) throws ScriptException {
    check(params, 1, 1);

    KeywordedFunctionHelper.KeywordedParamMap p = keywordHelper.toKeywordedMap(params);
    // An empty list skips the loop and yields false.
    String[] eventSemantics = (String[]) p.get(PARAM_EVENT_SEMANTICS_LIST);

    boolean caseIdPresent = false;
    boolean actionPresent = false;
    boolean startPresent = false;
    boolean completePresent = false;

    for (String semantic : eventSemantics) {
      // valueOf is case-sensitive and throws IllegalArgumentException for a string that is not a
      // constant name. Other valid constants are accepted but ignored, and duplicates have no
      // effect.
      ProcessMiningSemanticType currentSemanticType = ProcessMiningSemanticType.valueOf(semantic);
      if (currentSemanticType == ProcessMiningSemanticType.CASE_ID) {
        caseIdPresent = true;
      } else if (currentSemanticType == ProcessMiningSemanticType.ACTION) {
        actionPresent = true;
      } else if (currentSemanticType == ProcessMiningSemanticType.START) {
        startPresent = true;
      } else if (currentSemanticType == ProcessMiningSemanticType.COMPLETE) {
        completePresent = true;
      }

      // Early exit when all required semantics are present
      if (areAllRequiredEventSemanticsPresent(
          caseIdPresent, actionPresent, startPresent, completePresent)) {
        break;
      }
    }

    // The check is repeated because the loop can end without reaching the break. The result is
    // returned as a boolean built from 1 or 0.
    return Type.BOOLEAN.valueOf(
        areAllRequiredEventSemanticsPresent(
                caseIdPresent, actionPresent, startPresent, completePresent)
            ? Constants.BOOLEAN_TRUE
            : Constants.BOOLEAN_FALSE);
  }

  /**
   * Checks if all required event semantics are present. The required event semantics are: - CASE_ID
   * must always be present - ACTION must always be present - At least one of START or COMPLETE must
   * be present
   *
   * @param caseIdPresent Whether CASE_ID is present
   * @param actionPresent Whether ACTION is present
   * @param startPresent Whether START is present
   * @param completePresent Whether COMPLETE is present
   * @return true if all required event semantics are present, false otherwise
   */
  private boolean areAllRequiredEventSemanticsPresent(
      boolean caseIdPresent, boolean actionPresent, boolean startPresent, boolean completePresent) {
    return caseIdPresent && actionPresent && (startPresent || completePresent);
  }
}
