// Stand-in for the platform's sync event reader: one completed load per record type of the data set, made when it was read at start.
package com.torneno.record.replicaloadevent.service;

import com.torneno.record.StandInRecordData;
import com.torneno.record.replicaloadevent.ReplicaLoadEvent;

import java.util.List;
import java.util.stream.Collectors;

public class ReplicaLoadEventReadService<T extends ReplicaLoadEvent> {
  private final long loadedAt = System.currentTimeMillis();

  @SuppressWarnings("unchecked")
  public List<T> getReplicaLoadEventsForRecordTypeUuids(List<String> recordTypeUuids) {
    return recordTypeUuids.stream().filter(u -> StandInRecordData.recordType(u) != null)
        .map(u -> (T) new ReplicaLoadEvent(u, loadedAt, loadedAt, true)).collect(Collectors.toList());
  }

  public List<T> getCompletedReplicaLoadEventsForRecordTypeUuids(List<String> recordTypeUuids) {
    return getReplicaLoadEventsForRecordTypeUuids(recordTypeUuids).stream().filter(ReplicaLoadEvent::isCompleted)
        .collect(Collectors.toList());
  }
}
