// Stand-in for the platform's unchecked exception that carries an error code.
package com.torneno.suiteapi.common.exceptions;

import java.util.Locale;
import lombok.Getter;

@Getter
public class AppianRuntimeException extends RuntimeException {
  private final ErrorCode errorCode;

  public AppianRuntimeException(ErrorCode errorCode, Object... args) {
    super(errorCode.getMessage(new LocaleFormatter(Locale.getDefault()), args));
    this.errorCode = errorCode;
  }

  /** A wrapped cause carries no error code. */
  public AppianRuntimeException(Throwable cause) {
    super(cause);
    this.errorCode = null;
  }
}
