// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import java.util.List;
import lombok.Data;

@Data
public class AggregatedDataV3 {
  private List<AggregatedDataV3ColumnsInner> columns;
}
