// Stand-in for the platform's record type query.
package com.torneno.record.fn;

import com.torneno.core.data.FieldAddressable;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.StandInRecordData;
import com.torneno.record.service.DataStewardPrivilegeEscalator;
import com.torneno.type.cdt.value.AbstractCdt;
import com.torneno.type.cdt.value.PagingInfo;
import com.torneno.type.cdt.value.RecordQuery;

import java.util.List;
import java.util.Map;
import javax.xml.namespace.QName;

/**
 * Pages through the data set's rows of a record type and answers a result whose "data" holds the page's rows (Variant[]
 * of maps) and "totalCount" the number of rows. In a data steward context it answers only for record types the
 * context's checker allows.
 */
public class QueryRecordTypeFunctionExecutor {
  private static final Type<?> RESULT_TYPE = Type.getType(new QName(Type.NAMESPACE, "RecordDataSubset"));
  private final DataStewardPrivilegeEscalator escalator;

  public QueryRecordTypeFunctionExecutor(DataStewardPrivilegeEscalator escalator) {
    this.escalator = escalator;
  }

  /** The fields of a query result. */
  public record Result(int startIndex, int batchSize, Integer totalCount, Variant[] data) implements FieldAddressable {
    @Override
    public Object get(String field) {
      switch (field) {
        case "startIndex": return startIndex;
        case "batchSize": return batchSize;
        case "totalCount": return totalCount;
        case "data": return data;
        default: return null;
      }
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public Value evaluateQueryRecordTypeFunction(QueryRecordTypeParameters parameters, AppianScriptContext context,
      NoopRecordTypeVersionValidator validator) {
    String uuid = parameters.getRecordTypeUuid();
    if (StandInRecordData.recordType(uuid) == null || escalator.isInContextWhereDataStewardCanViewRecordTypes()
        && !escalator.doesCurrentUserHaveFullRecordViewerAccess(uuid)) {
      return Value.getNull();
    }
    List<Map<String, Object>> rows = StandInRecordData.rows(uuid);
    Object query = parameters.getQuery() == null ? null : AbstractCdt.toJava(parameters.getQuery());
    PagingInfo paging = query instanceof RecordQuery ? ((RecordQuery) query).getPagingInfo() : null;
    int start = paging == null || paging.getStartIndex() == null ? 1 : Math.max(1, paging.getStartIndex());
    int batch = paging == null || paging.getBatchSize() == null || paging.getBatchSize() < 0 ? rows.size()
        : paging.getBatchSize();
    Variant[] page = rows.stream().skip(start - 1L).limit(batch)
        .map(row -> new Variant(Type.MAP.valueOf(ImmutableDictionary.of(row, Value::valueOf)))).toArray(Variant[]::new);
    return new Value(RESULT_TYPE, new Result(start, batch, rows.size(), page));
  }
}
