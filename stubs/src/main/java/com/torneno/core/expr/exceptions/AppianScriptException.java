// Stand-in for the platform's unchecked error of an expression evaluation.
package com.torneno.core.expr.exceptions;

public class AppianScriptException extends RuntimeException {
  public AppianScriptException(String message) {
    super(message);
  }

  public AppianScriptException(Throwable cause) {
    super(cause);
  }
}
