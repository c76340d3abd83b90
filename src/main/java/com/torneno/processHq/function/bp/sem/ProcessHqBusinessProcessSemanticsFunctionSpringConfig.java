/*
 * Defines the Spring beans for the two semantic functions and groups them under their FN_IDs in
 * one FunctionSupplier. It imports the semantics configuration so that a SemanticsUtils bean is
 * available for injection into GetValidSemanticsForType.
 */
package com.torneno.processHq.function.bp.sem;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.miningdatasync.semantics.MiningProcessSemanticsSpringConfig;
import com.torneno.miningdatasync.semantics.SemanticsUtils;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
    MiningProcessSemanticsSpringConfig.class
})
public class ProcessHqBusinessProcessSemanticsFunctionSpringConfig {
  // Guava's builder rejects duplicate keys when build is called, so the two FN_IDs must stay
  // distinct for this bean to be created.
  @Bean
  public FunctionSupplier processHqBusinessProcessSemanticsFunctionSupplier(
      GetDefaultSemanticForField getDefaultSemanticForField,
      GetValidSemanticsForType getValidSemanticsForType) {
    ImmutableMap<Id, Function> fns = ImmutableMap.<Id, Function>builder()
        .put(GetDefaultSemanticForField.FN_ID, getDefaultSemanticForField)
        .put(GetValidSemanticsForType.FN_ID, getValidSemanticsForType)
        .build();

    return new FunctionSupplier(fns);
  }

  @Bean
  public GetDefaultSemanticForField getDefaultSemanticForField() {
    return new GetDefaultSemanticForField();
  }

  // SemanticsUtils is injected from the imported semantics configuration.
  @Bean
  public GetValidSemanticsForType getValidSemanticsForType(SemanticsUtils semanticsUtils) {
    return new GetValidSemanticsForType(semanticsUtils);
  }
}
