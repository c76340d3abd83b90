// Stand-in for the platform's base checked exception.
package com.torneno.suiteapi.common.exceptions;

public class AppianException extends Exception {
  public AppianException(String message) {
    super(message);
  }
}
