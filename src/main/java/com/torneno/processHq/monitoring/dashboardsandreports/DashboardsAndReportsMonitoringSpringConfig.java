/*
 * Registers a Spring bean of type SpecialFunctionSupplier that maps
 * DashboardsAndReportsMonitoringFunction.FN_ID to the factory from getSpecialFactory, so the
 * expression engine can create that function by its id.
 */
package com.torneno.processHq.monitoring.dashboardsandreports;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.SpecialFunctionSupplier;
import com.torneno.core.expr.tree.SpecialFactory;
import com.torneno.spring.AppianCoreServicesSpringConfig;
import com.torneno.suiteapi.type.TypeService;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(AppianCoreServicesSpringConfig.class)
public class DashboardsAndReportsMonitoringSpringConfig {

  @Bean
  public SpecialFunctionSupplier dashboardsAndReportsSpecialFunctions(TypeService typeService) {
    // The Guava ImmutableMap builder throws at build time on a duplicate key, so adding a second
    // factory under the same id would fail here.
    ImmutableMap<Id, SpecialFactory> functions = new ImmutableMap.Builder<Id, SpecialFactory>()
        .put(DashboardsAndReportsMonitoringFunction.FN_ID, DashboardsAndReportsMonitoringFunction.getSpecialFactory())
        .build();
    return new SpecialFunctionSupplier(functions);
  }

}
