// Stand-in for the platform's service of the ad hoc events of mining processes.
package com.torneno.miningdatasync.data;

import java.util.List;

public interface MiningProcessAdHocEventService {
  List<MiningProcessAdHocEvent> getByMiningProcessId(Long miningProcessId);

  /** Marks every ad hoc event of the process dismissed; false when the process does not exist. */
  boolean dismissAdHocEvents(Long miningProcessId);
}
