/*
 * Carries the payload of a scope-updated event: a log identifier and a numeric mining scope
 * identifier, both readable and writable after construction.
 */
package com.torneno.processHq.messaging.scope;

import com.google.gson.annotations.SerializedName;

public class MiningScopeUpdatedMessage {

  /**
   * Gson reads and writes these fields under the keys named here, e.g.
   * {"logId":"a","miningScopeId":5}.
   */
  @SerializedName("logId")
  private String logId;

  @SerializedName("miningScopeId")
  private long miningScopeId;

  public MiningScopeUpdatedMessage(String logId, long miningScopeId) {
    this.logId = logId;
    this.miningScopeId = miningScopeId;
  }

  @Override
  public String toString() {
    // Example: logId "a" and id 5 give MiningScopeUpdatedMessage{logId='a', miningScopeId=5}.
    return "MiningScopeUpdatedMessage{" +
      "logId='" + logId + '\'' +
      ", miningScopeId=" + miningScopeId +
      '}';
  }

  public String getLogId() {
    return logId;
  }

  public void setLogId(String logId) {
    this.logId = logId;
  }

  public long getMiningScopeId() {
    return miningScopeId;
  }

  public void setMiningScopeId(long miningScopeId) {
    this.miningScopeId = miningScopeId;
  }
}
