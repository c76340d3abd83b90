// Stand-in for the process-mining client's error response: HTTP status and error body.
package com.torneno.processminingclient.result.errors;

import lombok.Value;

@Value
public class ErrorResponse {
  int statusCode;
  Object errorResult;
}
