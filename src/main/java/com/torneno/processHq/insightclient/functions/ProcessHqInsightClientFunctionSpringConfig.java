/*
 * Registers the two insight functions with the expression engine. The shared helper and both
 * function beans are built here from the ProcessInsightClient and the insight DTO converter that
 * the imported configurations supply. insightClientFunctions then keys each function instance by
 * its FN_ID inside a FunctionSupplier.
 */
package com.torneno.processHq.insightclient.functions;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.processHq.dtoConverters.ProcessHqDtoConvertersSpringConfig;
import com.torneno.processHq.dtoConverters.ProcessMiningInsightDtoConverter;
import com.torneno.processHq.insightclient.ProcessInsightClient;
import com.torneno.processHq.insightclient.ProcessInsightClientSpringConfig;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Import({
    ProcessInsightClientSpringConfig.class, ProcessHqDtoConvertersSpringConfig.class
})
@Configuration
public class ProcessHqInsightClientFunctionSpringConfig {

    @Bean
    public ProcessHqInsightClientFunctionHelper insightClientFunctionHelper(ProcessMiningInsightDtoConverter miningInsightDtoConverter) {
        return new ProcessHqInsightClientFunctionHelper(miningInsightDtoConverter);
    }

    // ImmutableMap's builder throws IllegalArgumentException on duplicate keys at build time. Two
    // functions sharing an Id would therefore fail while the context starts, rather than one
    // replacing the other.
    @Bean
    public FunctionSupplier insightClientFunctions(
        GetSuggestedFactorsFunction getSuggestedFactorsFunction,
        GetFactorDetailsFunction getFactorDetailsFunction
    ) {
        ImmutableMap<Id, Function> fns = ImmutableMap.<Id, Function>builder()
            .put(GetSuggestedFactorsFunction.FN_ID, getSuggestedFactorsFunction)
            .put(GetFactorDetailsFunction.FN_ID, getFactorDetailsFunction)
            .build();

        return new FunctionSupplier(fns);
    }

    // Both function beans receive the same client bean and the same helper bean.
    @Bean
    GetSuggestedFactorsFunction getSuggestedFactorsFunction(
            ProcessInsightClient insightClient,
            ProcessHqInsightClientFunctionHelper insightClientFunctionHelper
    ) {
      return new GetSuggestedFactorsFunction(insightClient, insightClientFunctionHelper);
    }

    @Bean
    GetFactorDetailsFunction getFactorDetailsFunction(
            ProcessInsightClient insightClient,
            ProcessHqInsightClientFunctionHelper insightClientFunctionHelper
    ) {
        return new GetFactorDetailsFunction(insightClient, insightClientFunctionHelper);
    }
}
