// Stand-in for the platform's marker of which record query path issued a query.
package com.torneno.common.query;

public enum RecordQuerySource {
  QUERY_RECORD_TYPE_V1,
  QUERY_RECORD_TYPE_V2
}
