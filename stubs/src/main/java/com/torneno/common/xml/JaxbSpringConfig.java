// Stand-in for the platform's conversion configuration: declares the typed value converter.
package com.torneno.common.xml;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JaxbSpringConfig {
  @Bean
  public JaxbConverterWrapper jaxbConverterWrapper() {
    return new JaxbConverterWrapper();
  }
}
