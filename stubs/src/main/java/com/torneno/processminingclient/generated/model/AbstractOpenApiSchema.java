// Stand-in for the generated client's one-of base: holds the actual variant instance.
package com.torneno.processminingclient.generated.model;

public abstract class AbstractOpenApiSchema {
  private Object actualInstance;

  protected AbstractOpenApiSchema() {
  }

  protected AbstractOpenApiSchema(Object actualInstance) {
    this.actualInstance = actualInstance;
  }

  public Object getActualInstance() {
    return actualInstance;
  }

  public void setActualInstance(Object actualInstance) {
    this.actualInstance = actualInstance;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + actualInstance + ")";
  }
}
