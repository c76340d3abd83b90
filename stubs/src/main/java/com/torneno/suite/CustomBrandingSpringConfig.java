// Stand-in for the platform's branding configuration: declares the branding service.
package com.torneno.suite;

import com.torneno.suite.cfg.CustomBrandingService;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CustomBrandingSpringConfig {
  @Bean
  public CustomBrandingService customBrandingService() {
    return new CustomBrandingService();
  }
}
