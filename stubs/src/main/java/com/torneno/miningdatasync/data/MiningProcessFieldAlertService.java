// Stand-in for the platform's service of the field alerts of mining processes.
package com.torneno.miningdatasync.data;

import java.util.Set;

public interface MiningProcessFieldAlertService {
  /** Removes the alerts with these ids from the process; false when the process does not exist. */
  boolean delete(String miningProcessUuid, Set<Long> fieldAlertIds);
}
