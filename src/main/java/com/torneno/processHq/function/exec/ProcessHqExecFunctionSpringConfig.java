/*
 * Spring configuration that creates the activity automation and volume map function and registers
 * it, as the only entry, in a FunctionSupplier keyed by its FN_ID.
 */
package com.torneno.processHq.function.exec;

import com.torneno.core.expr.fn.FunctionSupplier;

import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProcessHqExecFunctionSpringConfig {

  @Bean
  public FunctionSupplier processHqExecFunctionSupplier(BuildAutomationAndVolumeMapFunction buildAutomationAndVolumeMapFunction) {

    return new FunctionSupplier(Map.of(
        BuildAutomationAndVolumeMapFunction.FN_ID,
        buildAutomationAndVolumeMapFunction));
  }

  @Bean
  public BuildAutomationAndVolumeMapFunction buildAutomationAndVolumeMapFunction() {
    return new BuildAutomationAndVolumeMapFunction();
  }

}
