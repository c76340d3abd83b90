// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import java.util.List;
import lombok.Data;

@Data
public class AttributeSearchResult {
  private String name;
  private List<AttributeSearchResultValuesInner> values;
}
