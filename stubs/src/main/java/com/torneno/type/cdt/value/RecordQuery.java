// Stand-in for the platform's generated bean of the RecordQuery data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RecordQuery extends GeneratedCdt {
  private PagingInfo pagingInfo;

  public RecordQuery() {
  }
}
