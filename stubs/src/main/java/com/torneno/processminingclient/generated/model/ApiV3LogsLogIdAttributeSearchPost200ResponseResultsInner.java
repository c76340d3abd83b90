// Stand-in for the process-mining client's generated one-of wrapper: holds one of its variants.
package com.torneno.processminingclient.generated.model;

public class ApiV3LogsLogIdAttributeSearchPost200ResponseResultsInner extends AbstractOpenApiSchema {
  public ApiV3LogsLogIdAttributeSearchPost200ResponseResultsInner() {
  }

  public ApiV3LogsLogIdAttributeSearchPost200ResponseResultsInner(Object instance) {
    super(instance);
  }

  public AttributeSearchResult getAttributeSearchResult() {
    return (AttributeSearchResult) getActualInstance();
  }
}
