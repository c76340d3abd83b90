// Stand-in for the platform's record sync (replica load) event: which record type was synced and when it ended.
package com.torneno.record.replicaloadevent;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ReplicaLoadEvent {
  private final String recordTypeUuid;
  private final Long startTimeMs;
  private final Long endTimeMs;
  private final boolean completed;
}
