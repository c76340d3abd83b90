// Stand-in for the process-mining client's generated one-of wrapper: holds one of its variants.
package com.torneno.processminingclient.generated.model;

public class AggregatedDataV3ColumnsInner extends AbstractOpenApiSchema {
  public AggregatedDataV3ColumnsInner() {
  }

  public AggregatedDataV3ColumnsInner(Object instance) {
    super(instance);
  }

  public GroupingColumn getGroupingColumn() {
    return (GroupingColumn) getActualInstance();
  }

  public ValueColumn getValueColumn() {
    return (ValueColumn) getActualInstance();
  }
}
