// Stand-in for the platform's paging request: a one-based start index, a batch size (-1 for all) and sort orders.
package com.torneno.suiteapi.common.paging;

import java.util.ArrayList;
import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PagingInfo {
  private int startIndex = 1;
  private int batchSize = -1;
  private List<SortInfo> sort = new ArrayList<>();

  public PagingInfo(int startIndex, int batchSize) {
    this.startIndex = startIndex;
    this.batchSize = batchSize;
  }

  /** The same page with a zero-based start index. */
  public PagingInfo toZeroBased() {
    PagingInfo zeroBased = new PagingInfo(startIndex - 1, batchSize);
    zeroBased.setSort(sort);
    return zeroBased;
  }
}
