/*
 * Registers the two monitoring beans. The calculator is built from the governance record type
 * lookup, GroupService and DataFabricDependencyService. The scheduler takes that calculator
 * together with MonitoringConfiguration and FeatureToggleClient. Spring resolves each bean
 * method's parameters from the context by type, so the scheduler receives the calculator defined
 * below whatever the method order.
 */
package com.torneno.processHq.governance.monitoring;

import com.torneno.ag.AgSpringConfig;
import com.torneno.common.monitoring.MonitoringConfiguration;
import com.torneno.common.monitoring.MonitoringSharedSpringConfig;
import com.torneno.datafabricdependency.DataFabricDependencyServiceSpringConfig;
import com.torneno.datafabricdependency.service.DataFabricDependencyService;
import com.torneno.features.EngFeatureTogglesSpringConfig;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.governance.service.GovernanceRecordTypeLookup;
import com.torneno.processHq.governance.service.ProcessHqGovernanceServiceSpringConfig;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.personalization.GroupService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Contains the required Spring imports and @Bean definitions for {@link com.torneno.processHq.governance.monitoring}
 */

@Import({
    // These configurations are loaded along with this one, so their beans are in the same context
    // when the bean method parameters below are resolved.
    AgSpringConfig.class, ProcessHqGovernanceServiceSpringConfig.class, DataFabricDependencyServiceSpringConfig.class,
    EngFeatureTogglesSpringConfig.class, MonitoringSharedSpringConfig.class
})
@Configuration
public class ProcessHqGovernanceMonitoringSpringConfig {

	// The three dependencies go straight to the constructor, which takes the configuration first,
	// then the calculator, then the toggle client.
	@Bean
    public GovernanceMetricsLogScheduler governanceMetricsLogScheduler(MonitoringConfiguration monitoringConfiguration,
                                                                       GovernanceMetricsCalculator governanceMetricsCalculator,
                                                                       FeatureToggleClient featureToggleClient) {
	    return new GovernanceMetricsLogScheduler(monitoringConfiguration, governanceMetricsCalculator, featureToggleClient);
    }

    // The lookup parameter keeps its PagingInfo type argument, so Spring matches it against a bean
    // of that generic type.
    @Bean
    public GovernanceMetricsCalculator governanceMetricsCalculator(
    	GovernanceRecordTypeLookup<PagingInfo> governanceRecordTypeLookup, GroupService groupService,
        DataFabricDependencyService dataFabricDependencyService
    ) {
        return new GovernanceMetricsCalculator(governanceRecordTypeLookup, groupService, dataFabricDependencyService);
    }
}
