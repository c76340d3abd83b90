// Stand-in for the platform's error of a call with too few or too many arguments.
package com.torneno.core.expr.exceptions;

public class ParameterCountException extends RuntimeException {
  public ParameterCountException(String message) {
    super(message);
  }

  /** Fails unless the number of arguments lies between min and max. */
  public static void check(Object[] args, int min, int max) {
    int n = args == null ? 0 : args.length;
    if (n < min || n > max) {
      throw new ParameterCountException("Expected " + (min == max ? String.valueOf(min) : min + " to " + max)
          + " parameters, but found " + n);
    }
  }
}
