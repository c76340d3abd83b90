// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class ActivityFilter {
  private String activity;
  private Boolean inverted;
  private TypeEnum type;

  public ActivityFilter activity(String activity) {
    this.activity = activity;
    return this;
  }

  public ActivityFilter inverted(Boolean inverted) {
    this.inverted = inverted;
    return this;
  }

  public ActivityFilter type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public enum TypeEnum implements ApiEnum {
    ACTIVITY_FILTER;

    @Override
    public String toString() {
      return getValue();
    }
  }
}
