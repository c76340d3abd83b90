// Stand-in for the platform's configuration of object and record-field references.
package com.torneno.expr;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import com.torneno.core.expr.portable.PortableLiteralStorageTypeFactory;
import com.torneno.core.expr.portable.reference.PortableRecordFieldDataSupplier;
import com.torneno.miningdatasync.data.MiningDataUtils;
import com.torneno.record.StandInRecordData;
import com.torneno.record.domain.RecordTypeDefinition;

@Configuration
public class LiteralObjectReferenceSpringConfig {
  @Bean
  public PortableLiteralStorageTypeFactory portableLiteralStorageTypeFactory() {
    return new PortableLiteralStorageTypeFactory();
  }

  /** Field types from the record data set: the record type's own field, or (through relationships) any record type's. */
  @Bean
  public PortableRecordFieldDataSupplier portableRecordFieldDataSupplier() {
    return (recordTypeUuid, fieldUuid, relationshipPath) -> StandInRecordData.recordTypes().stream()
        .filter(rt -> relationshipPath != null && !relationshipPath.isEmpty() || rt.getUuid().equals(recordTypeUuid))
        .flatMap(rt -> rt.getFields().stream())
        .filter(f -> f.getUuid().equals(fieldUuid))
        .map(RecordTypeDefinition.Field::getType)
        .map(MiningDataUtils::typeOfRecordField)
        .findFirst()
        .orElseThrow(() -> new IllegalArgumentException("Unknown field " + fieldUuid + " of record type " + recordTypeUuid));
  }
}
