// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class ActivityFactorType {
  private String activityName;
  private Double scalingFactor;
  private TypeEnum type;

  public ActivityFactorType activityName(String activityName) {
    this.activityName = activityName;
    return this;
  }

  public ActivityFactorType scalingFactor(Double scalingFactor) {
    this.scalingFactor = scalingFactor;
    return this;
  }

  public ActivityFactorType type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public enum TypeEnum implements ApiEnum { ACTIVITY }
}
