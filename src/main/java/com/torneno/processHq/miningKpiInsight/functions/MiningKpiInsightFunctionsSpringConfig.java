/*
 * Registers the best-fit KPI function: one bean builds it from the manager and two converters, and
 * another puts it into a FunctionSupplier keyed by its FN_ID. Spring injects the function bean
 * into the supplier bean, so the function is created first.
 */
package com.torneno.processHq.miningKpiInsight.functions;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.processHq.dtoConverters.ProcessMiningInsightDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.miningKpiInsight.MiningKpiInsightManager;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The empty import pulls in nothing, so the manager and both converters must be defined elsewhere
 * in the context.
 */
@Import({})
@Configuration
public class MiningKpiInsightFunctionsSpringConfig {

    @Bean
    public FunctionSupplier miningKpiInsightFunction(GetBestFitKpiForInsightFunction getBestFitKpiForInsightFunction) {
        // Guava's builder fails at build time on a duplicate key, so a second function with the
        // same Id would stop startup.
        ImmutableMap<Id, Function> fns = ImmutableMap.<Id, Function>builder()
            .put(GetBestFitKpiForInsightFunction.FN_ID, getBestFitKpiForInsightFunction)
            .build();
        return new FunctionSupplier(fns);
    }

    // Package-private bean methods are still registered by Spring; this one supplies the parameter
    // of miningKpiInsightFunction above.
    @Bean
    GetBestFitKpiForInsightFunction getBestFitKpiForInsightFunction(MiningKpiInsightManager miningKpiInsightManager,
            CustomKpiDtoConverter kpiDtoConverter, ProcessMiningInsightDtoConverter miningInsightDtoConverter) {
        return new GetBestFitKpiForInsightFunction(miningKpiInsightManager, kpiDtoConverter, miningInsightDtoConverter);
    }
}
