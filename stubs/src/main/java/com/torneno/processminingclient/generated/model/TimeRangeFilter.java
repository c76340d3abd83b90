// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class TimeRangeFilter {
  private Boolean endInRange;
  private Long from;
  private Boolean inverted;
  private Boolean startInRange;
  private Long to;
  private TypeEnum type;

  public TimeRangeFilter endInRange(Boolean endInRange) {
    this.endInRange = endInRange;
    return this;
  }

  public TimeRangeFilter from(Long from) {
    this.from = from;
    return this;
  }

  public TimeRangeFilter inverted(Boolean inverted) {
    this.inverted = inverted;
    return this;
  }

  public TimeRangeFilter startInRange(Boolean startInRange) {
    this.startInRange = startInRange;
    return this;
  }

  public TimeRangeFilter to(Long to) {
    this.to = to;
    return this;
  }

  public TimeRangeFilter type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public enum TypeEnum implements ApiEnum { TIME_RANGE_FILTER }
}
