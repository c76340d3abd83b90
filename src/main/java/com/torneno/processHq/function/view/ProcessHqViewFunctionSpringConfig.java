/*
 * Spring configuration that creates the three view and filter expression functions as beans and
 * registers all of them, keyed by each class's FN_ID, in one FunctionSupplier bean. The imported
 * configurations are brought into the same context, so their beans can be injected here. Of the
 * three functions, only the scope lookup function needs collaborators, the mining scope service
 * and the scope DTO converter, and Spring passes them in as bean method parameters. The other two
 * functions are built with no arguments.
 */
package com.torneno.processHq.function.view;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.miningdatasync.data.MiningProcessServiceSpringConfig;
import com.torneno.processHq.dtoConverters.ProcessHqDtoConvertersSpringConfig;
import com.torneno.processHq.dtoConverters.ProcessMiningScopeDtoConverter;
import com.torneno.processHq.function.fltr.GetFilterCardsGroupedByTimestampFunction;
import com.torneno.processHq.function.fltr.PerformUpdateOnActivityDtosFunction;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Import({MiningProcessServiceSpringConfig.class, ProcessHqDtoConvertersSpringConfig.class})
@Configuration
public class ProcessHqViewFunctionSpringConfig {

  @Bean
  public FunctionSupplier processHqViewFunctionSupplier(GetAllViewsWithFiltersForProcessFunction getAllViewsWithFiltersForProcessFunction,
                                                        GetFilterCardsGroupedByTimestampFunction getFilterCardsGroupedByTimestampFunction,
                                                        PerformUpdateOnActivityDtosFunction performUpdateOnActivityDtosFunction) {
    // Guava's ImmutableMap builder fails on build when a key is added twice, so every registered
    // FN_ID must be distinct.
    final ImmutableMap<Id, Function> fns = ImmutableMap.<Id, Function>builder()
        .put(GetAllViewsWithFiltersForProcessFunction.FN_ID, getAllViewsWithFiltersForProcessFunction)
        .put(GetFilterCardsGroupedByTimestampFunction.FN_ID, getFilterCardsGroupedByTimestampFunction)
        .put(PerformUpdateOnActivityDtosFunction.FN_ID, performUpdateOnActivityDtosFunction)
        .build();
    return new FunctionSupplier(fns);
  }

  // Spring resolves both parameters from the context, so a bean of each type must exist there.
  @Bean
  public GetAllViewsWithFiltersForProcessFunction getAllViewsWithFiltersForProcessFunction(
      MiningScopeService miningScopeService,
      ProcessMiningScopeDtoConverter processMiningScopeDtoConverter) {
    return new GetAllViewsWithFiltersForProcessFunction(miningScopeService, processMiningScopeDtoConverter);
  }

  @Bean
  public GetFilterCardsGroupedByTimestampFunction getFilterCardsGroupedByTimestampFunction() {
    return new GetFilterCardsGroupedByTimestampFunction();
  }

  @Bean
  public PerformUpdateOnActivityDtosFunction performUpdateOnActivityDtosFunction() {
    return new PerformUpdateOnActivityDtosFunction();
  }
}
