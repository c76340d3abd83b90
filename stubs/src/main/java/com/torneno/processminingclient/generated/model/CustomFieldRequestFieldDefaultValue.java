// Stand-in for the process-mining client's generated one-of wrapper: holds one of its variants.
package com.torneno.processminingclient.generated.model;

public class CustomFieldRequestFieldDefaultValue extends AbstractOpenApiSchema {
  public CustomFieldRequestFieldDefaultValue() {
  }

  public CustomFieldRequestFieldDefaultValue(Object instance) {
    super(instance);
  }
}
