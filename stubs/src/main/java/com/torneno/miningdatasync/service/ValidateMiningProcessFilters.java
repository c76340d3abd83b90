// Stand-in for the platform's check of a mining process provider's filters against its record type.
package com.torneno.miningdatasync.service;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.miningdatasync.data.MiningDataProviderRegistry;
import com.torneno.record.StandInRecordData;
import com.torneno.record.domain.RecordPropertyQueryInfo;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ValidateMiningProcessFilters {
  /** The fieldQueryInfo of each filter whose field is not (or no longer) in the record type. */
  public Set<String> getInvalidFilterFields(ImmutableDictionary[] dataFilters, String recordTypeUuid,
      List<AnalystCustomFieldDto> analystCustomFields) {
    RecordTypeDefinition recordType = StandInRecordData.recordType(recordTypeUuid);
    Set<String> invalid = new LinkedHashSet<>();
    for (ImmutableDictionary filter : dataFilters) {
      String queryInfo = String.valueOf(filter.get("fieldQueryInfo").getValue());
      if (recordType == null || MiningDataProviderRegistry.field(recordType,
          new RecordPropertyQueryInfo(queryInfo).getRecordPropertyUuid()) == null) {
        invalid.add(queryInfo);
      }
    }
    return invalid;
  }
}
