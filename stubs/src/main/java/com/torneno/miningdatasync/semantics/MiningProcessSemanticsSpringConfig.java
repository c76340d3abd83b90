// Stand-in for the platform's Spring configuration of the semantic rules.
package com.torneno.miningdatasync.semantics;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MiningProcessSemanticsSpringConfig {
  @Bean
  public SemanticsUtils semanticsUtils() {
    return new SemanticsUtils();
  }
}
