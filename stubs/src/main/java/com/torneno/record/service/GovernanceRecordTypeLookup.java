// Stand-in for the platform's governance record type lookup: the uuids of record types given by id (unknown ids left out).
package com.torneno.record.service;

import com.torneno.record.StandInRecordData;
import com.torneno.record.domain.RecordTypeDefinition;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GovernanceRecordTypeLookup {
  public Map<Long, String> getRecordTypeUuidsFromIds(Long[] recordTypeIds) {
    List<Long> ids = Arrays.asList(recordTypeIds);
    Map<Long, String> out = new LinkedHashMap<>();
    for (RecordTypeDefinition def : StandInRecordData.recordTypes()) {
      if (ids.contains(def.getId())) {
        out.put(def.getId(), def.getUuid());
      }
    }
    return out;
  }
}
