// Stand-in for the platform's unchecked expression error carrying an error code.
package com.torneno.core.expr.exceptions;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

import lombok.Getter;

@Getter
public class ExpressionRuntimeException extends RuntimeException {
  private final ErrorCode errorCode;

  public ExpressionRuntimeException(ErrorCode errorCode) {
    super(errorCode.name());
    this.errorCode = errorCode;
  }
}
