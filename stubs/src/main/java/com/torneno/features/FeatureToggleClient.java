// Stand-in for the platform's feature toggle client: answers from the declared toggle beans' defaults.
package com.torneno.features;

import com.torneno.features.internal.FeatureToggleDefinition;
import org.springframework.beans.factory.ObjectProvider;

public class FeatureToggleClient {
  private final ObjectProvider<FeatureToggleDefinition> definitions;

  public FeatureToggleClient(ObjectProvider<FeatureToggleDefinition> definitions) {
    this.definitions = definitions;
  }

  /** A key that no toggle bean declares is off. */
  public boolean isFeatureEnabled(String key) {
    return definitions.orderedStream()
        .anyMatch(definition -> definition.getKey().equals(key) && definition.isEnabledByDefault());
  }
}
