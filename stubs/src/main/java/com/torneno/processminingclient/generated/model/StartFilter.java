// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import java.util.List;
import lombok.Data;

@Data
public class StartFilter {
  private List<String> activities;
  private Boolean inverted;
  private TypeEnum type;

  public StartFilter activities(List<String> activities) {
    this.activities = activities;
    return this;
  }

  public StartFilter inverted(Boolean inverted) {
    this.inverted = inverted;
    return this;
  }

  public StartFilter type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public enum TypeEnum implements ApiEnum { START_FILTER }
}
