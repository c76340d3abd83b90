// Stand-in for the platform's helpers that find a sync failure in an exception chain.
package com.torneno.miningdatasync.utils;

import com.torneno.miningdatasync.error.MiningProcessError;
import com.torneno.miningdatasync.error.ProcessSyncException;
import org.apache.commons.lang3.exception.ExceptionUtils;

public final class ProcessSyncExceptionUtils {
  private ProcessSyncExceptionUtils() {}

  /** The first ProcessSyncException in the cause chain, or null. */
  public static ProcessSyncException getProcessSyncExceptionFromThrowable(Throwable throwable) {
    int index = ExceptionUtils.indexOfType(throwable, ProcessSyncException.class);
    return index < 0 ? null : (ProcessSyncException) ExceptionUtils.getThrowableList(throwable).get(index);
  }

  public static MiningProcessError generateMiningProcessErrorFromProcessSyncException(ProcessSyncException e) {
    return new MiningProcessError(e.getErrorCode());
  }
}
