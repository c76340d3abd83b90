// Stand-in for the platform's query parameters of a record type query.
package com.torneno.record.fn;

import com.torneno.common.query.RecordQuerySource;
import com.torneno.core.expr.portable.Value;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder(setterPrefix = "set")
public class QueryRecordTypeParameters {
  private final String recordTypeUuid;
  private final String[] selection;
  private final Value query;
  private final Value relatedRecordData;
  private final Value appliedUserFiltersValue;
  private final Value continuousDateAxisInfo;
  private final RecordQuerySource source;
  private final String searchTerm;
  private final boolean allowTransformationRecordType;
  private final boolean fetchTotalCount;
}
