// Stand-in for the platform's sort order of one field.
package com.torneno.suiteapi.common.paging;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SortInfo {
  private String field;
  private boolean ascending;
}
