// Stand-in for the platform's parsed expression node: evaluates to a Value.
package com.torneno.core.expr;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

public abstract class Tree {
  /** The keyword this node was passed under in a call (name: value), or null. */
  @lombok.Getter
  @lombok.Setter
  private String keyword;

  public abstract <T> Value<T> eval(EvalPath evalPath, AppianScriptContext context) throws ScriptException;
}
