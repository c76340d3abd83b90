// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class FollowerFactorType {
  private Boolean isDirect;
  private String fromActivity;
  private RepetitionFilterEnum repetitionFilter;
  private Double scalingFactor;
  private String toActivity;
  private TypeEnum type;

  public FollowerFactorType isDirect(Boolean isDirect) {
    this.isDirect = isDirect;
    return this;
  }

  public FollowerFactorType fromActivity(String fromActivity) {
    this.fromActivity = fromActivity;
    return this;
  }

  public FollowerFactorType repetitionFilter(RepetitionFilterEnum repetitionFilter) {
    this.repetitionFilter = repetitionFilter;
    return this;
  }

  public FollowerFactorType scalingFactor(Double scalingFactor) {
    this.scalingFactor = scalingFactor;
    return this;
  }

  public FollowerFactorType toActivity(String toActivity) {
    this.toActivity = toActivity;
    return this;
  }

  public FollowerFactorType type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public enum RepetitionFilterEnum implements ApiEnum { ONLY_NON_REPETITIONS, ONLY_REPETITIONS }

  public enum TypeEnum implements ApiEnum { FOLLOWER }
}
