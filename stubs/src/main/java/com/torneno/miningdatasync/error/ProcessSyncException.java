// Stand-in for the platform's error raised when a mining process sync cannot be scheduled or run.
package com.torneno.miningdatasync.error;

import com.torneno.suiteapi.common.exceptions.ErrorCode;
import lombok.Getter;

@Getter
public class ProcessSyncException extends RuntimeException {
  private final ErrorCode errorCode;

  public ProcessSyncException(ErrorCode errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }
}
