/*
 * Defines the Spring beans for the case-attribute function. It imports the mining process service
 * configuration so that a MiningProcessService bean can be injected into
 * GetCaseAttributeDescriptionsForProcessFunction. It then maps that function under its FN_ID into
 * a FunctionSupplier.
 */
package com.torneno.processHq.function.bp.attr;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningProcessServiceSpringConfig;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
    MiningProcessServiceSpringConfig.class
})
public class ProcessHqBusinessProcessAttributeFunctionSpringConfig {
  // Spring resolves the parameter by type from the function bean declared below, and the immutable
  // map ties the function's FN_ID to that instance.
  @Bean
  public FunctionSupplier processHqBusinessProcessAttributeFunctionSupplier(
      GetCaseAttributeDescriptionsForProcessFunction getCaseAttributeDescriptionsForProcessFunction) {
    ImmutableMap<Id, Function> fns = ImmutableMap.<Id, Function>builder()
        .put(GetCaseAttributeDescriptionsForProcessFunction.FN_ID, getCaseAttributeDescriptionsForProcessFunction)
        .build();

    return new FunctionSupplier(fns);
  }

  @Bean
  public GetCaseAttributeDescriptionsForProcessFunction getCaseAttributeDescriptionsForProcessFunction(
      MiningProcessService miningProcessService) {
    return new GetCaseAttributeDescriptionsForProcessFunction(miningProcessService);
  }
}
