// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import java.util.List;
import lombok.Data;

@Data
public class DiscoverImpactFactorsRequest {
  private FilterSet analysisFilters;
  private FilterSet baselineFilters;
  private List<DiscoverImpactFactorsRequestFactorTypesInner> factorTypes;
  private ProcessMiningKPI kpi;
  private DiscoverImpactFactorsOptions options;

  public DiscoverImpactFactorsRequest analysisFilters(FilterSet analysisFilters) {
    this.analysisFilters = analysisFilters;
    return this;
  }

  public DiscoverImpactFactorsRequest baselineFilters(FilterSet baselineFilters) {
    this.baselineFilters = baselineFilters;
    return this;
  }

  public DiscoverImpactFactorsRequest factorTypes(List<DiscoverImpactFactorsRequestFactorTypesInner> factorTypes) {
    this.factorTypes = factorTypes;
    return this;
  }

  public DiscoverImpactFactorsRequest kpi(ProcessMiningKPI kpi) {
    this.kpi = kpi;
    return this;
  }

  public DiscoverImpactFactorsRequest options(DiscoverImpactFactorsOptions options) {
    this.options = options;
    return this;
  }
}
