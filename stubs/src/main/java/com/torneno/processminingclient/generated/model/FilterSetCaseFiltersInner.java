// Stand-in for the process-mining client's generated one-of wrapper: holds one of its variants.
package com.torneno.processminingclient.generated.model;

public class FilterSetCaseFiltersInner extends AbstractOpenApiSchema {
  public FilterSetCaseFiltersInner() {
  }

  public FilterSetCaseFiltersInner(Object instance) {
    super(instance);
  }
}
