// Stand-in for the platform's error of a parsed expression that cannot be read or evaluated.
package com.torneno.core.expr.exceptions;

public class ParseTreeException extends ScriptException {
  public ParseTreeException(String message) {
    super(message);
  }
}
