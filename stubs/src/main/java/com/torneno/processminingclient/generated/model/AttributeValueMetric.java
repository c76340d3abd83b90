// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class AttributeValueMetric {
  private DurationMetricAggregationFunction aggregationFunction;
  private String attribute;
  private TypeEnum type;

  public AttributeValueMetric aggregationFunction(DurationMetricAggregationFunction aggregationFunction) {
    this.aggregationFunction = aggregationFunction;
    return this;
  }

  public AttributeValueMetric attribute(String attribute) {
    this.attribute = attribute;
    return this;
  }

  public AttributeValueMetric type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public enum TypeEnum implements ApiEnum { ATTRIBUTE }
}
