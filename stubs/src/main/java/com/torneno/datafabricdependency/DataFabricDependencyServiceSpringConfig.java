// Stand-in for the platform's record type dependency beans.
package com.torneno.datafabricdependency;

import com.torneno.datafabricdependency.service.DataFabricDependencyService;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.record.RecordCommonSpringConfig;
import com.torneno.security.auth.SecurityEscalator;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(RecordCommonSpringConfig.class)
public class DataFabricDependencyServiceSpringConfig {
  @Bean
  public DataFabricDependencyService dataFabricDependencyService(ObjectProvider<MiningProcessService> miningProcessService,
      SecurityEscalator securityEscalator) {
    return new DataFabricDependencyService(miningProcessService, securityEscalator);
  }
}
