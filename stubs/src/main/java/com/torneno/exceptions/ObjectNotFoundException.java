// Stand-in for the platform's exception for an object that does not exist.
package com.torneno.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

public class ObjectNotFoundException extends AppianException {
  public ObjectNotFoundException(Object id, String objectType) {
    super(objectType + " with id " + id + " was not found");
  }
}
