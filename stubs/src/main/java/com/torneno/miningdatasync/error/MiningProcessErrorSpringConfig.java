// Stand-in for the platform's Spring configuration of mining process error handling.
package com.torneno.miningdatasync.error;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MiningProcessErrorSpringConfig {
  @Bean
  public MiningProcessErrorTransformerRegistry miningProcessErrorTransformerRegistry() {
    return new MiningProcessErrorTransformerRegistry();
  }
}
