// Stand-in for the platform's configuration of the process-mining value converters.
package com.torneno.processmining.dtoconverters;

import com.torneno.processmining.dtoconverters.v2.filters.FilterSetDtoConverter;
import com.torneno.processmining.dtoconverters.v3.aggregation.ProcessMiningAggregationV3DtoConvertersSpringConfig;
import com.torneno.processmining.dtoconverters.v4.exploreattributes.ExploreAttributesRequestDtoConverter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(ProcessMiningAggregationV3DtoConvertersSpringConfig.class)
public class ProcessMiningDtoConvertersSpringConfig {
  @Bean
  public FilterSetDtoConverter filterSetDtoConverter() {
    return new FilterSetDtoConverter();
  }

  @Bean
  public ExploreAttributesRequestDtoConverter exploreAttributesRequestDtoConverter(FilterSetDtoConverter filterSetDtoConverter) {
    return new ExploreAttributesRequestDtoConverter(filterSetDtoConverter);
  }
}
