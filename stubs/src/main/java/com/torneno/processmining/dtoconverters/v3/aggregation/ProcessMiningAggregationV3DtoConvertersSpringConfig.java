// Stand-in for the platform's configuration of the aggregation-request converter.
package com.torneno.processmining.dtoconverters.v3.aggregation;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProcessMiningAggregationV3DtoConvertersSpringConfig {
  @Bean
  public AggregationRequestV3DtoConverter aggregationRequestV3DtoConverter() {
    return new AggregationRequestV3DtoConverter();
  }
}
