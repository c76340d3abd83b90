/*
 * Spring configuration that builds one MiningKpiToRequestGenerator bean. It imports the shared
 * application config and the aggregation-v3 and custom-KPI converter configs, so the two converter
 * beans and the ServiceContextProvider that the generator needs can be found in the context.
 */
package com.torneno.processHq.requestGeneration;

import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.ProcessMiningCustomKpiConvertersSpringConfig;
import com.torneno.processmining.dtoconverters.v3.aggregation.AggregationRequestV3DtoConverter;
import com.torneno.processmining.dtoconverters.v3.aggregation.ProcessMiningAggregationV3DtoConvertersSpringConfig;
import com.torneno.services.spring.ServiceContextProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Spring Configuration for Classes in the particular project
 */
@Configuration
@Import({ AppianSharedSpringConfig.class,
    ProcessMiningAggregationV3DtoConvertersSpringConfig.class,
    ProcessMiningCustomKpiConvertersSpringConfig.class })
public class ProcessHqRequestGenerationSpringConfig {

  @Bean
  public MiningKpiToRequestGenerator miningKpiToRequestGenerator(
      CustomKpiDtoConverter kpiDtoConverter,
      AggregationRequestV3DtoConverter requestDtoConverter,
      ServiceContextProvider serviceContextProvider) {
    // Spring resolves each parameter by type from the imported configurations and passes them to
    // the constructor in this order: KPI converter, request converter, context provider.
    return new MiningKpiToRequestGenerator(kpiDtoConverter, requestDtoConverter, serviceContextProvider);
  }

}
