/*
 * Spring configuration that builds the process analysis expression functions and publishes them
 * together through one FunctionSupplier. Each function is created in its own bean method, which
 * receives its services and converters from the context. The supplier bean then gathers the
 * functions into an id-to-function map. The imported DTO-converter and persistence configurations
 * are brought in so that the services and converters the functions need are in the same context.
 */
package com.torneno.processHq.function.processAnalysis;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.processHq.dtoConverters.ProcessHqDtoConvertersSpringConfig;
import com.torneno.processHq.dtoConverters.ProcessMiningAnalysisConfigDtoConverter;
import com.torneno.processHq.dtoConverters.ProcessMiningAnalysisErrorConfigDtoConverter;
import com.torneno.processHq.persistence.ProcessHqPersistenceSpringConfig;
import com.torneno.processHq.persistence.service.MiningProcessAnalysisConfigService;
import com.torneno.processHq.persistence.service.MiningProcessAnalysisErrorConfigService;
import com.torneno.processmining.dtoconverters.v2.filters.FilterSetDtoConverter;
import com.torneno.processmining.functions.v3.GetConformanceFunction;
import com.torneno.processmining.serviceHandler.MiningRequestServiceHandler;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The imports pull in the converter and persistence configurations that these bean methods depend
 * on.
 */
@Configuration
@Import({ ProcessHqDtoConvertersSpringConfig.class, ProcessHqPersistenceSpringConfig.class })
public class ProcessHqProcessAnalysisFunctionSpringConfig {
	// Spring injects the four function beans as parameters, so this supplier bean is created only
	// after each of them.
	@Bean
	 public FunctionSupplier processHqProcessAnalysisFunctionSupplier(
			 CalculateSequenceCountsFunction calculateSequenceCountsFunction,
			 GetAnalysisConfigForProcessFunction getAnalysisConfigForProcessFunction,
			 GetErrorConfigsForProcessFunction getErrorConfigsForProcessFunction,
			 GetConformanceFunction getConformanceFunction) {
		 
		 // Each entry is keyed by that class's FN_ID. Guava's builder throws
		 // IllegalArgumentException on a duplicate key, so two functions sharing an id would stop
		 // the context from starting.
		 ImmutableMap<Id, Function> fns = ImmutableMap.<Id, Function>builder()
				 .put(CalculateSequenceCountsFunction.FN_ID,calculateSequenceCountsFunction)
				 .put(GetAnalysisConfigForProcessFunction.FN_ID,getAnalysisConfigForProcessFunction)
				 .put(GetErrorConfigsForProcessFunction.FN_ID,getErrorConfigsForProcessFunction)
				 .put(GetConformanceFunction.FN_ID, getConformanceFunction)
				 .build();
		 // Every function registered here becomes callable from scripts under its id.
		 return new FunctionSupplier(fns);
	 }
	
	 // The config service and its DTO converter are resolved from the application context.
	 @Bean
	 public GetAnalysisConfigForProcessFunction getAnalysisConfigForProcessFunction(
			 MiningProcessAnalysisConfigService miningProcessAnalysisConfigService,
			 ProcessMiningAnalysisConfigDtoConverter processMiningAnalysisConfigDtoConverter) {
		 return new GetAnalysisConfigForProcessFunction(miningProcessAnalysisConfigService,processMiningAnalysisConfigDtoConverter);
	 }
	 
	 // Wires the error-config service and its converter into the error-config lookup function.
	 @Bean
	 public GetErrorConfigsForProcessFunction getErrorConfigsForProcessFunction(
			 MiningProcessAnalysisErrorConfigService miningProcessAnalysisErrorConfigService, 
			 ProcessMiningAnalysisErrorConfigDtoConverter configDtoConverter) {

		 return new GetErrorConfigsForProcessFunction(miningProcessAnalysisErrorConfigService, configDtoConverter);
	 }
	 
	 // Needs no collaborators, because the sequence count calculation works only on its argument.
	 @Bean
	 public CalculateSequenceCountsFunction calculateSequenceCountsFunction() {
		 return new CalculateSequenceCountsFunction();
	 }
	 // The service handler and filter-set converter are resolved by Spring from the application
	 // context.
	 @Bean
	 public GetConformanceFunction getConformanceFunction(MiningRequestServiceHandler miningRequestServiceHandler, FilterSetDtoConverter filterSetDtoConverter) {
		 return new GetConformanceFunction(miningRequestServiceHandler,filterSetDtoConverter);
	 }
}
