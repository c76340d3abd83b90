/*
 * Exposes an expression function that maps record type UUIDs to the end time of their last replica
 * load, given a list of record type IDs. eval converts the IDs to longs. It returns an empty map
 * when no IDs were passed, or when the caller is in neither a data steward viewing context nor a
 * data governor context. Otherwise it resolves the IDs to UUIDs and gives types the user cannot
 * fully view a null timestamp at once. The visible ones are sent to the replica load event
 * service, whose events fill in their end times. One builder is shared and filled by both helpers.
 */
package com.torneno.processHq.function.governance;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.type.Cast;
import com.torneno.record.replicaloadevent.ReplicaLoadEvent;
import com.torneno.record.replicaloadevent.service.ReplicaLoadEventReadService;
import com.torneno.record.service.DataStewardPrivilegeEscalator;
import com.torneno.record.service.GovernanceRecordTypeLookup;
import com.torneno.storedprocedure.util.ImmutableDictionaryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GetLastSyncedTimeForGovernancePageFunction extends Function {

  private static final String FN_NAME = "phq_governance_getLastSyncedData";

  private static final long serialVersionUID = 1L;

  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  private static final String[] KEYWORDS = new String[] { "ids" };

  private final transient ReplicaLoadEventReadService<ReplicaLoadEvent> replicaLoadEventReadService;

  private final transient DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator;

  private final transient GovernanceRecordTypeLookup governanceRecordTypeLookup;

  public GetLastSyncedTimeForGovernancePageFunction(
      ReplicaLoadEventReadService<ReplicaLoadEvent> replicaLoadEventReadService,
      DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator,
      GovernanceRecordTypeLookup governanceRecordTypeLookup) {
    this.replicaLoadEventReadService = replicaLoadEventReadService;
    this.dataStewardPrivilegeEscalator = dataStewardPrivilegeEscalator;
    this.governanceRecordTypeLookup = governanceRecordTypeLookup;
    setKeywords(KEYWORDS);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
    // The single ids argument is cast to an integer list and widened element by element to Long,
    // the type the UUID lookup takes.
    Long[] recordTypeIds = Arrays.stream(Type.LIST_OF_INTEGER.castStorage(value[0], context))
        .map(Integer::longValue).toArray(Long[]::new);

    if (shouldNotGetSyncedTime(recordTypeIds)) {
      return Type.MAP.valueOf(ImmutableDictionary.empty());
    }

    ImmutableDictionaryBuilder recordTypeUuidToLastSyncTime = ImmutableDictionaryBuilder.builder();
    // Filter out records uuids based on the visibility of the user,
    // populate the map with null timestamp for records that cannot be viewed
    List<String> uuidsToFetchLoadEvents = getVisibleRecordUuidsToFetchEventsFor(recordTypeIds, recordTypeUuidToLastSyncTime);
    // Get the replica load event based on the uuids and populate the map with
    // endTime for each synced record type
    populateLastSyncTime(uuidsToFetchLoadEvents, recordTypeUuidToLastSyncTime);

    return Type.MAP.valueOf(recordTypeUuidToLastSyncTime.build());
  }

  private boolean shouldNotGetSyncedTime(Long[] recordTypeIds) {
    // && binds tighter than ||, so this reads: no IDs, or neither context applies. For example,
    // three IDs in a data governor context give false, and the lookup proceeds.
    return recordTypeIds.length == 0 || !dataStewardPrivilegeEscalator
        .isInContextWhereDataStewardCanViewRecordTypes() && !dataStewardPrivilegeEscalator
        .isInDataGovernorContext();
  }

  private List<String> getVisibleRecordUuidsToFetchEventsFor(Long[] recordTypeIds,
      ImmutableDictionaryBuilder recordTypeUuidToLastSyncTime) {
    List<String> uuidsToFetchLoadEvents = new ArrayList<>();

    Map<Long, String> idToUuidMap = governanceRecordTypeLookup.getRecordTypeUuidsFromIds(recordTypeIds);
    // Governor access is checked once for the whole batch; without it, each UUID is checked
    // separately for full record viewer access.
    boolean isDataGovernor = dataStewardPrivilegeEscalator.doesCurrentUserHaveDataGovernorAccess();
    // Only IDs that the lookup resolves to a UUID reach this loop, so unresolved IDs get no entry
    // in the result.
    for (Map.Entry<Long, String> entry : idToUuidMap.entrySet()) {
      boolean hasAccess = isDataGovernor || dataStewardPrivilegeEscalator
          .doesCurrentUserHaveFullRecordViewerAccess(entry.getValue());

      if (!hasAccess) {
        // Hidden record types still appear in the result, with a null timestamp, but are left out
        // of the load-event query.
        recordTypeUuidToLastSyncTime
            .put(entry.getValue(), Type.TIMESTAMP.nullValue());
        continue;
      }
      uuidsToFetchLoadEvents.add(entry.getValue());
    }
    return uuidsToFetchLoadEvents;
  }

  private void populateLastSyncTime(List<String> uuidsToFetchLoadEvents,
      ImmutableDictionaryBuilder recordTypeUuidToLastSyncTime) {
    List<ReplicaLoadEvent> replicaLoadEvents = replicaLoadEventReadService
        .getReplicaLoadEventsForRecordTypeUuids(uuidsToFetchLoadEvents);
    // A visible type for which the service returns no event gets no entry. When several events
    // share a UUID, each is put in turn, and ImmutableDictionaryBuilder decides how the repeated
    // key is treated.
    replicaLoadEvents.forEach(replicaLoadEvent -> {
      Value lastSynced = getLastSyncedForReplicaLoadEvent(replicaLoadEvent);
      recordTypeUuidToLastSyncTime
          .put(replicaLoadEvent.getRecordTypeUuid(), lastSynced);
    });
  }

  static Value getLastSyncedForReplicaLoadEvent(ReplicaLoadEvent replicaLoadEvent) {
    // A null end time becomes a typed null timestamp; otherwise Cast.toKTimestamp converts the
    // millisecond value to the timestamp type.
    Long endTimeMs = replicaLoadEvent.getEndTimeMs();
    return endTimeMs == null ? Type.TIMESTAMP.nullValue() :
        Type.TIMESTAMP.valueOf(Cast.toKTimestamp(endTimeMs));
  }
}
