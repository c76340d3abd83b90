/*
 * Registers one PotentialSavingsCalculator bean; the calculator has no fields, so one shared
 * instance holds no per-call state.
 */
package com.torneno.processHq.utils.savings;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProcessHqSavingsUtilSpringConfig {
  @Bean
  public PotentialSavingsCalculator potentialSavingsCalculator() {
    return new PotentialSavingsCalculator();
  }
}
