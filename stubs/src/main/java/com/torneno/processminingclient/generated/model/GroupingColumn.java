// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import java.util.List;
import lombok.Data;

@Data
public class GroupingColumn {
  private String attribute;
  private List<GroupingColumnValuesInner> values;
}
