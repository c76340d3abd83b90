// Stand-in for the process-mining client's generated aggregation-function enum.
package com.torneno.processminingclient.generated.model;

import java.util.Locale;

public enum AggregationFunction implements ApiEnum {
  MEAN, MEDIAN, MIN, MAX, SUM;

  @Override
  public String getValue() {
    return name().toLowerCase(Locale.ROOT);
  }

  @Override
  public String toString() {
    return getValue();
  }

  public static AggregationFunction fromValue(String value) {
    return ApiEnum.from(AggregationFunction.class, value);
  }
}
