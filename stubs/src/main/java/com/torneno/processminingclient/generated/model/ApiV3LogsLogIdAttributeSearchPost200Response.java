// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import java.util.List;
import lombok.Data;

@Data
public class ApiV3LogsLogIdAttributeSearchPost200Response {
  private List<ApiV3LogsLogIdAttributeSearchPost200ResponseResultsInner> results;
}
