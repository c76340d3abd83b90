// Stand-in for the platform's process-mining client configuration: the client and its credentials.
package com.torneno.processminingclient.service;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processmining.dtoconverters.ProcessMiningDtoConvertersSpringConfig;
import com.torneno.processmining.serviceHandler.ProcessMiningServiceHandlerSpringConfig;
import com.torneno.processminingclient.ProcessMiningCredential;
import java.util.Map;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/** Also brings the request handler and the value converters, which answer from the same logs, and the KPI request rules. */
@Configuration
@Import({ProcessMiningServiceHandlerSpringConfig.class, ProcessMiningDtoConvertersSpringConfig.class})
public class ProcessMiningClientServiceSpringConfig {
  @Bean
  public ProcessMiningClientService processMiningClientService() {
    return new EventLogProcessMiningClientService();
  }

  @Bean
  public FunctionSupplier kpiAggregationRequestFunctions() {
    return new FunctionSupplier(Map.of(new Id(Domain.SYS, "cast"), new KpiAggregationRequestFunctions.Cast(),
        new Id(Domain.SYS, "phq_kpiTab_buildAggregationRequestsForCustomKpis"), new KpiAggregationRequestFunctions.BuildForCustomKpis(),
        new Id(Domain.SYS, "phq_kpiTab_buildAggregationRequestsForSelectedScopeStatistics"),
        new KpiAggregationRequestFunctions.BuildForScopeStatistics()));
  }

  @Bean
  public ProcessMiningCredentialFactory processMiningCredentialFactory() {
    return ProcessMiningCredential::new;
  }
}
