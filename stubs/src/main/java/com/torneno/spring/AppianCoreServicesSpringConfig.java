// Stand-in for the platform's core services configuration: type service, paging converter, data-object metrics.
package com.torneno.spring;

import com.torneno.common.xml.JaxbConverterWrapper;
import com.torneno.common.xml.JaxbSpringConfig;
import com.torneno.monitoring.MdoMetricsCollector;
import com.torneno.suiteapi.common.paging.PagingInfoConverter;
import com.torneno.suiteapi.type.TypeService;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(JaxbSpringConfig.class)
public class AppianCoreServicesSpringConfig {
  @Bean
  public TypeService typeService() {
    return new TypeService();
  }

  @Bean
  public PagingInfoConverter pagingInfoConverter(JaxbConverterWrapper jaxbConverterWrapper, TypeService typeService) {
    return new PagingInfoConverter(jaxbConverterWrapper, typeService);
  }

  @Bean
  public MdoMetricsCollector mdoMetricsCollector() {
    return new MdoMetricsCollector();
  }
}
