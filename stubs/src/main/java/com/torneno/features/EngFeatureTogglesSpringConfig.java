// Stand-in for the platform's feature toggle configuration: declares the toggle client and the platform's toggles the
// module reads.
package com.torneno.features;

import com.torneno.features.internal.FeatureToggleDefinition;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EngFeatureTogglesSpringConfig {
  @Bean
  public FeatureToggleClient featureToggleClient(ObjectProvider<FeatureToggleDefinition> definitions) {
    return new FeatureToggleClient(definitions);
  }

  @Bean
  public FeatureToggleDefinition kpisInDashboardFeatureToggle() {
    return new FeatureToggleDefinition("ae.process-dashboards.kpis-in-dashboard", true);
  }
}
