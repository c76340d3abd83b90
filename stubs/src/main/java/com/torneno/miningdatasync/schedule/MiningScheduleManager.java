// Stand-in for the platform's scheduler of recurring mining syncs.
package com.torneno.miningdatasync.schedule;

public interface MiningScheduleManager {
  /** Removes the recurring sync job of the process; false when it had none. */
  boolean deleteEventLogJob(Long miningProcessId);
}
