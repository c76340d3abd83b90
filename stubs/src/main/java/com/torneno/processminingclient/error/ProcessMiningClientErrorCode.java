// Stand-in for the process-mining client's error codes.
package com.torneno.processminingclient.error;

public enum ProcessMiningClientErrorCode {
  FAILED_TO_COMMUNICATE_WITH_SERVER, LOG_NOT_FOUND
}
