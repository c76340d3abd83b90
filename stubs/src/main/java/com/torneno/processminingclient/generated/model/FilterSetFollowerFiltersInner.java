// Stand-in for the process-mining client's generated one-of wrapper: holds one of its variants.
package com.torneno.processminingclient.generated.model;

public class FilterSetFollowerFiltersInner extends AbstractOpenApiSchema {
  public FilterSetFollowerFiltersInner() {
  }

  public FilterSetFollowerFiltersInner(Object instance) {
    super(instance);
  }
}
