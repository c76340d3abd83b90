// Stand-in for the platform's page of results whose rows and identifiers are typed values.
package com.torneno.suiteapi.common.paging;

import com.torneno.suiteapi.type.TypedValue;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class TypedValueDataSubset implements DataSubset<TypedValue, TypedValue> {
  private final int startIndex;
  private final int batchSize;
  private final List<SortInfo> sort;
  private final int totalCount;
  private final List<TypedValue> data;
  private final List<TypedValue> identifiers;
}
