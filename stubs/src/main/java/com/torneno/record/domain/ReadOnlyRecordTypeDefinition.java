// Stand-in for the platform's read-only view of a record type definition.
package com.torneno.record.domain;

import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;

import java.util.List;

public interface ReadOnlyRecordTypeDefinition {
  Long getId();

  String getUuid();

  String getName();

  Boolean getIsVisibleInDataFabric();

  List<RecordTypeDefinition.Field> getFields();

  List<ReadOnlyRecordRelationship> getRecordRelationshipCfgsReadOnly();
}
