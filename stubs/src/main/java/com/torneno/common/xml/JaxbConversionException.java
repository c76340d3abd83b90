// Stand-in for the platform's exception for a typed value that cannot become the requested object.
package com.torneno.common.xml;

public class JaxbConversionException extends Exception {
  public JaxbConversionException(String message, Throwable cause) {
    super(message, cause);
  }
}
