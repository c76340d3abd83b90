/*
 * Maps record type UUIDs to the end time of their completed replica load events, as timestamp
 * values. It makes one service query for the whole UUID list and converts each event's end time,
 * using a null timestamp when the end time is missing.
 */
package com.torneno.processHq.function.governance;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.type.Cast;
import com.torneno.record.replicaloadevent.ReplicaLoadEvent;
import com.torneno.record.replicaloadevent.service.ReplicaLoadEventReadService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetLastCompletedSyncTimeForGovernanceHelper {

    private final ReplicaLoadEventReadService replicaLoadEventReadService;

    public GetLastCompletedSyncTimeForGovernanceHelper(ReplicaLoadEventReadService replicaLoadEventReadService) {
        this.replicaLoadEventReadService = replicaLoadEventReadService;
    }

    /**
     * UUIDs without a completed event are absent from the result, so callers must supply a
     * default. If the service returns several events for one UUID, the later event in list order
     * overwrites the earlier one.
     */
    public Map<String, Value> getUuidToLastCompletedSyncedTimeMap(List<String> recordTypeUuids) {
        Map<String, Value> uuidToLastSuccessfulSync = new HashMap<>();
        List<ReplicaLoadEvent> replicaLoadEvents =
            replicaLoadEventReadService.getCompletedReplicaLoadEventsForRecordTypeUuids(recordTypeUuids);
        replicaLoadEvents.forEach(
            replicaLoadEvent -> {
                Value lastSynced = getLastSyncedForReplicaLoadEvent(replicaLoadEvent);
                uuidToLastSuccessfulSync.put(replicaLoadEvent.getRecordTypeUuid(), lastSynced);
            }
        );

        return uuidToLastSuccessfulSync;
    }

    private Value getLastSyncedForReplicaLoadEvent(ReplicaLoadEvent replicaLoadEvent) {
        Long endTimeMs = replicaLoadEvent.getEndTimeMs();
        // if endTimeMs is null then return null Timestamp.
        return endTimeMs == null ? Type.TIMESTAMP.nullValue() : Type.TIMESTAMP.valueOf(Cast.toKTimestamp(endTimeMs));
    }

}
