// Stand-in for the generated client's HTTP failure: status code and response body.
package com.torneno.processminingclient.generated.invoker;

import lombok.Getter;

@Getter
public class ApiException extends Exception {
  private final int code;
  private final String responseBody;

  public ApiException(int code, String responseBody) {
    super("HTTP " + code + ": " + responseBody);
    this.code = code;
    this.responseBody = responseBody;
  }
}
