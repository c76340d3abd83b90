// Stand-in for the platform's choice of icon provider by source kind; a database source names its database product.
package com.torneno.record.sources.icons;

import com.torneno.rdbms.datasource.DatabaseType;
import com.torneno.record.StandInRecordData;
import com.torneno.record.domain.RecordSourceCfg;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.sources.RecordSourceSubType;
import com.torneno.record.sources.RecordSourceType;

public class RecordSourceIconProviderProvider {
  public RecordSourceIconProvider getRecordSourceIconProvider(String recordTypeUuid, RecordSourceType type, String sourceUuid) {
    if (type != RecordSourceType.DATABASE) {
      return (uuid, useCache) -> new SourceIcon(type, uuid);
    }
    RecordTypeDefinition def = StandInRecordData.recordType(recordTypeUuid);
    RecordSourceSubType subType = def == null ? RecordSourceSubType.NONE : def.getSourceCfgs().stream()
        .map(RecordSourceCfg::getSourceSubTypeByte).map(RecordSourceSubType::getByCode).findFirst()
        .orElse(RecordSourceSubType.NONE);
    return (uuid, useCache) -> new RecordDatabaseSourceIcon(uuid, new DatabaseType(subType.getText()));
  }
}
