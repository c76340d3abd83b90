/*
 * Registers the three concrete insight-finding converters as Spring beans: one each for
 * categorical attribute, activity and direct sequence findings. Each bean is built around the
 * MiningInsightService that the imported persistence configuration supplies. Each is declared with
 * the abstract converter as its return type, so the context exposes all three under that common
 * type.
 */
package com.torneno.processHq.dtoConverters.insightFindings;

import com.torneno.processHq.persistence.ProcessHqPersistenceSpringConfig;
import com.torneno.processHq.persistence.service.MiningInsightService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Import(ProcessHqPersistenceSpringConfig.class)
@Configuration
public class ProcessHqInsightFindingDtoConvertersSpringConfig {
    @Bean
    ProcessMiningInsightFindingDtoConverter categoricalAttributeFindingDtoConverter(
        MiningInsightService miningInsightService)
    {
        return new ProcessMiningCategoricalAttributeFindingDtoConverter(miningInsightService);
    }

    @Bean
    ProcessMiningInsightFindingDtoConverter activityFindingDtoConverter(MiningInsightService miningInsightService)
    {
        return new ProcessMiningActivityFindingDtoConverter(miningInsightService);
    }

    @Bean
    ProcessMiningInsightFindingDtoConverter directSequenceFindingDtoConverter(
        MiningInsightService miningInsightService)
    {
        return new ProcessMiningDirectSequenceFindingDtoConverter(miningInsightService);
    }
}
