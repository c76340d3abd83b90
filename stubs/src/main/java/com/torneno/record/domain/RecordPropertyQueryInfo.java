// Stand-in for the platform's field query info.
package com.torneno.record.domain;

import java.util.Arrays;
import java.util.List;

/**
 * "relationshipUuid.relationshipUuid.fieldUuid" split into the relationship path and the field uuid.
 */
public class RecordPropertyQueryInfo {
  private final List<String> parts;

  public RecordPropertyQueryInfo(String queryInfo) {
    this.parts = Arrays.asList(queryInfo.split("\\."));
  }

  public String getRecordPropertyUuid() {
    return parts.get(parts.size() - 1);
  }

  public List<String> getRelationshipPathToProperty() {
    return parts.subList(0, parts.size() - 1);
  }
}
