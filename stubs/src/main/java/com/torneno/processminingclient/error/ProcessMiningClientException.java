// Stand-in for the process-mining client's failure: an error code and the server's error response.
package com.torneno.processminingclient.error;

import com.torneno.processminingclient.result.errors.ErrorResponse;
import lombok.Getter;

@Getter
public class ProcessMiningClientException extends Exception {
  private final ProcessMiningClientErrorCode errorCode;
  private final transient ErrorResponse errorResponse;

  public ProcessMiningClientException(ProcessMiningClientErrorCode errorCode, ErrorResponse errorResponse, String message) {
    super(message);
    this.errorCode = errorCode;
    this.errorResponse = errorResponse;
  }

  public static ProcessMiningClientException logNotFound(String logId) {
    String message = "No event log with id " + logId;
    return new ProcessMiningClientException(ProcessMiningClientErrorCode.LOG_NOT_FOUND, new ErrorResponse(404, message), message);
  }
}
