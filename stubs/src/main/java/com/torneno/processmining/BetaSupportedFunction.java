// Stand-in for the platform's base of expression functions offered while their feature is in beta.
package com.torneno.processmining;

import com.torneno.core.expr.fn.Function;
import com.torneno.features.FeatureToggleClient;

public abstract class BetaSupportedFunction extends Function {
  protected final transient FeatureToggleClient featureToggleClient;

  protected BetaSupportedFunction(FeatureToggleClient featureToggleClient) {
    this.featureToggleClient = featureToggleClient;
  }
}
