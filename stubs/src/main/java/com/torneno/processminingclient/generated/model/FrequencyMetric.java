// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class FrequencyMetric {
  private CountTypeEnum countType;
  /** When set, only the occurrences lasting at least minDuration (at most maxDuration) milliseconds count. */
  private Long minDuration;
  private Long maxDuration;
  private TypeEnum type;

  public FrequencyMetric countType(CountTypeEnum countType) {
    this.countType = countType;
    return this;
  }

  public FrequencyMetric minDuration(Long minDuration) {
    this.minDuration = minDuration;
    return this;
  }

  public FrequencyMetric maxDuration(Long maxDuration) {
    this.maxDuration = maxDuration;
    return this;
  }

  public FrequencyMetric type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public enum CountTypeEnum implements ApiEnum { CASES, OCCURRENCES }

  public enum TypeEnum implements ApiEnum { FREQUENCY }
}
