// Stand-in for the platform's shared monitoring configuration: declares the monitoring settings.
package com.torneno.common.monitoring;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MonitoringSharedSpringConfig {
  @Bean
  public MonitoringConfiguration monitoringConfiguration() {
    return new MonitoringConfiguration();
  }
}
