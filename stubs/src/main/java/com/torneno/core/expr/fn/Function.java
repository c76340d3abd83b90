// Stand-in for the platform's expression function: evaluates its arguments to a Value.
package com.torneno.core.expr.fn;

import java.io.Serializable;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

public abstract class Function implements Serializable {
  private String[] keywords;

  public abstract Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException;

  /** The parameter names in positional order, or null when the function takes no keywords. */
  public String[] getKeywords() {
    return keywords;
  }

  public void setKeywords(String... keywords) {
    this.keywords = keywords;
  }

  /** Fails unless the number of arguments lies between min and max. */
  protected void check(Value[] args, int min, int max) {
    ParameterCountException.check(args, min, max);
  }

  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.CPU;
  }
}
