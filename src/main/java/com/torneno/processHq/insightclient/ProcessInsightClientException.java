/*
 * Checked exception ProcessInsightClient throws when no strategy or converter fits, or when mining
 * service calls fail.
 */
package com.torneno.processHq.insightclient;

public class ProcessInsightClientException extends Exception {

  public ProcessInsightClientException(String message) {
    super(message);
  }

  public ProcessInsightClientException(Throwable cause) {
    super(cause);
  }

  public ProcessInsightClientException(String message, Throwable cause) {
    super(message, cause);
  }
}
