// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import java.util.List;
import lombok.Data;

@Data
public class EndpointFilter {
  private List<String> activities;
  private Boolean inverted;
  private TypeEnum type;

  public EndpointFilter activities(List<String> activities) {
    this.activities = activities;
    return this;
  }

  public EndpointFilter inverted(Boolean inverted) {
    this.inverted = inverted;
    return this;
  }

  public EndpointFilter type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public enum TypeEnum implements ApiEnum { ENDPOINT_FILTER }
}
