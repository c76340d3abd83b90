// Stand-in for the platform's record relationship: from a field of this record type to a field of the target record type.
package com.torneno.record.relatedrecords;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ReadOnlyRecordRelationship {
  private final String uuid;
  private final String name;
  private final String targetRecordTypeUuid;
  private final String relationshipType;
  private final String sourceFieldName;
  private final String targetFieldName;
}
