// Stand-in for the platform's exception for an action the user may not perform.
package com.torneno.suiteapi.common.exceptions;

public class PrivilegeException extends AppianException {
  public PrivilegeException(String message) {
    super(message);
  }
}
