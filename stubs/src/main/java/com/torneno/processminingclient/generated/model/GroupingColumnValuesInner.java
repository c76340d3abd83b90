// Stand-in for the process-mining client's generated one-of wrapper: holds one of its variants.
package com.torneno.processminingclient.generated.model;

import java.math.BigDecimal;

public class GroupingColumnValuesInner extends AbstractOpenApiSchema {
  public GroupingColumnValuesInner() {
  }

  public GroupingColumnValuesInner(Object instance) {
    super(instance);
  }

  public BigDecimal getBigDecimal() {
    return (BigDecimal) getActualInstance();
  }

  public String getString() {
    return (String) getActualInstance();
  }
}
