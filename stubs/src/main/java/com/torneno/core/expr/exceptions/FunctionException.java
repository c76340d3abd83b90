// Stand-in for the platform's error of a function called wrongly.
package com.torneno.core.expr.exceptions;

public class FunctionException extends ScriptException {
  public FunctionException(String message) {
    super(message);
  }
}
