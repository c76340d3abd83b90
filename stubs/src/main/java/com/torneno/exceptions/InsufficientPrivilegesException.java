// Stand-in for the platform's exception for a user who lacks the privileges an action needs.
package com.torneno.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

public class InsufficientPrivilegesException extends AppianException {
  public InsufficientPrivilegesException(String message) {
    super(message);
  }
}
