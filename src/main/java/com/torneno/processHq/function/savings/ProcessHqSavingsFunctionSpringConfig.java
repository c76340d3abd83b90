/*
 * Spring configuration that builds the savings expression function and registers it with the
 * expression engine through a FunctionSupplier keyed by the function's Id. The imported
 * configurations provide the converter and calculator beans that the function's constructor needs.
 */
package com.torneno.processHq.function.savings;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.processHq.dtoConverters.ProcessHqDtoConvertersSpringConfig;
import com.torneno.processHq.dtoConverters.savings.MiningInsightSavingsCfgDtoConverter;
import com.torneno.processHq.utils.savings.PotentialSavingsCalculator;
import com.torneno.processHq.utils.savings.ProcessHqSavingsUtilSpringConfig;
import com.torneno.processmining.dtoconverters.ProcessMiningDtoConvertersSpringConfig;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Import({ProcessHqDtoConvertersSpringConfig.class, ProcessHqSavingsUtilSpringConfig.class, ProcessMiningDtoConvertersSpringConfig.class})
@Configuration
public class ProcessHqSavingsFunctionSpringConfig {

    // The supplier's map holds a single entry, from FN_ID to the function bean. ImmutableMap's
    // builder would throw on build if the same Id were put twice.
    @Bean
    public FunctionSupplier processHqSavingsFunctionSupplier(GetPotentialSavingsFromImpactFunction getPotentialSavingsFromImpactFunction) {

        ImmutableMap<Id, Function> fns = ImmutableMap.<Id, Function>builder()
                                                     .put(GetPotentialSavingsFromImpactFunction.FN_ID, getPotentialSavingsFromImpactFunction)
                                                     .build();

        return new FunctionSupplier(fns);
    }

    // Spring injects both arguments from the imported configurations.
    @Bean
    public GetPotentialSavingsFromImpactFunction getPotentialSavingsFromImpactFunction(MiningInsightSavingsCfgDtoConverter miningInsightSavingsCfgDtoConverter,
                                                                                       PotentialSavingsCalculator potentialSavingsCalculator) {
        return new GetPotentialSavingsFromImpactFunction(miningInsightSavingsCfgDtoConverter, potentialSavingsCalculator);
    }
}
