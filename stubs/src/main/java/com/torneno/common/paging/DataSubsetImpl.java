// Stand-in for the platform's page of results and its conversion to an expression value (a map).
package com.torneno.common.paging;

import com.torneno.core.API;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.common.paging.DataSubset;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.suiteapi.common.paging.TypedValueDataSubset;
import java.util.List;
import java.util.function.Function;
import lombok.Getter;

@Getter
public class DataSubsetImpl<T, I> implements DataSubset<T, I> {
  private final int startIndex;
  private final int batchSize;
  private final List<SortInfo> sort;
  private final int totalCount;
  private final List<T> data;
  private final List<I> identifiers;

  public DataSubsetImpl(PagingInfo pagingInfo, int totalCount, List<T> data, List<I> identifiers) {
    this.startIndex = pagingInfo.getStartIndex();
    this.batchSize = pagingInfo.getBatchSize();
    this.sort = pagingInfo.getSort();
    this.totalCount = totalCount;
    this.data = data;
    this.identifiers = identifiers;
  }

  public static Value toCoreValue(TypedValueDataSubset subset) {
    return toCoreValueWithConversion(subset, API::typedValueToValue, API::typedValueToValue);
  }

  public static <T, I> Value toCoreValueWithConversion(DataSubset<T, I> subset, Function<? super T, Value> dataToValue,
      Function<? super I, Value> identifierToValue) {
    Value[] sort = subset.getSort() == null ? new Value[0] : subset.getSort().stream()
        .map(s -> Type.MAP.valueOf(new ImmutableDictionary(new String[] {"field", "ascending"},
            new Value[] {Type.STRING.valueOf(s.getField()), Type.BOOLEAN.valueOf(s.isAscending())})))
        .toArray(Value[]::new);
    return Type.MAP.valueOf(new ImmutableDictionary(
        new String[] {"startIndex", "batchSize", "sort", "totalCount", "data", "identifiers"},
        new Value[] {Type.INTEGER.valueOf(subset.getStartIndex()), Type.INTEGER.valueOf(subset.getBatchSize()),
            Type.LIST_OF_MAP.valueOf(sort), Type.INTEGER.valueOf(subset.getTotalCount()),
            Type.LIST.valueOf(subset.getData().stream().map(dataToValue).toArray(Value[]::new)),
            Type.LIST.valueOf(subset.getIdentifiers().stream().map(identifierToValue).toArray(Value[]::new))}));
  }
}
