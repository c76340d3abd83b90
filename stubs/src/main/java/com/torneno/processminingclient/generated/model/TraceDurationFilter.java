// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class TraceDurationFilter {
  private Boolean inverted;
  private Long maxTraceDuration;
  private Long minTraceDuration;
  private TypeEnum type;

  public TraceDurationFilter inverted(Boolean inverted) {
    this.inverted = inverted;
    return this;
  }

  public TraceDurationFilter maxTraceDuration(Long maxTraceDuration) {
    this.maxTraceDuration = maxTraceDuration;
    return this;
  }

  public TraceDurationFilter minTraceDuration(Long minTraceDuration) {
    this.minTraceDuration = minTraceDuration;
    return this;
  }

  public TraceDurationFilter type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public enum TypeEnum implements ApiEnum { TRACE_DURATION_FILTER }
}
