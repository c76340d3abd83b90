// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import java.util.Map;
import lombok.Data;

@Data
public class ImpactFactorData {
  private Map<String, Double> additionalMetrics;
  private Long count;
  private ImpactFactorDataImpactFactor impactFactor;
  private Double impactScore;
  private Long metric;
}
