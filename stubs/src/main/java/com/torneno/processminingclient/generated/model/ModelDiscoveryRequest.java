// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class ModelDiscoveryRequest {
  private Double edgeThreshold;
  private FilterSet filters;
  private Boolean renderDiscoveredModel;

  public ModelDiscoveryRequest edgeThreshold(Double edgeThreshold) {
    this.edgeThreshold = edgeThreshold;
    return this;
  }

  public ModelDiscoveryRequest filters(FilterSet filters) {
    this.filters = filters;
    return this;
  }

  public ModelDiscoveryRequest renderDiscoveredModel(Boolean renderDiscoveredModel) {
    this.renderDiscoveredModel = renderDiscoveredModel;
    return this;
  }
}
