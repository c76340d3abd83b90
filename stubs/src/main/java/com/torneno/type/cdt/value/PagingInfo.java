// Stand-in for the platform's generated bean of the PagingInfo data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PagingInfo extends GeneratedCdt {
  private Integer batchSize;
  private Integer startIndex;

  public PagingInfo() {
  }
}
