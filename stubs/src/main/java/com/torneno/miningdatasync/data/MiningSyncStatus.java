// Stand-in for the platform's mining process sync status.
package com.torneno.miningdatasync.data;

public enum MiningSyncStatus {
  SYNC_IN_PROGRESS, SYNC_SUCCEEDED, SYNC_FAILED
}
