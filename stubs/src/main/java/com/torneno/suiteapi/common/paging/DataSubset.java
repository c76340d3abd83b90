// Stand-in for the platform's page of results: the rows of one page, their identifiers and the total count.
package com.torneno.suiteapi.common.paging;

import java.util.List;

public interface DataSubset<T, I> {
  int getStartIndex();

  int getBatchSize();

  List<SortInfo> getSort();

  int getTotalCount();

  List<T> getData();

  List<I> getIdentifiers();
}
