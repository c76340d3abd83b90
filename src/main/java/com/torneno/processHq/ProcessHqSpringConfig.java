/*
 * Serves as the single entry configuration for the Process HQ module. Importing it pulls in
 * nineteen configuration classes, including both feature toggle configurations shown above. The
 * class declares no beans or members of its own, so every bean it contributes comes from these
 * imports. Adding a module's configuration to the list is enough to load it wherever this class is
 * loaded.
 */
package com.torneno.processHq;

import com.torneno.miningdatasync.metrics.ProcessInsightsDataMetricSpringConfig;
import com.torneno.processHq.branding.ProcessHqBrandingSpringConfig;
import com.torneno.processHq.copilot.ProcessInsightsGenerationFacadeSpringConfig;
import com.torneno.processHq.dtoConverters.ProcessHqDtoConvertersSpringConfig;
import com.torneno.processHq.function.ProcessHqFunctionSpringConfig;
import com.torneno.processHq.insightclient.ProcessInsightClientSpringConfig;
import com.torneno.processHq.invalidate.ProcessHqInvalidateSpringConfig;
import com.torneno.processHq.messaging.process.MiningProcessMessagingSpringConfig;
import com.torneno.processHq.messaging.scope.MiningScopeMessagingSpringConfig;
import com.torneno.processHq.miningKpiInsight.MiningKpiInsightSpringConfig;
import com.torneno.processHq.monitoring.ProcessHqMetricsSpringConfig;
import com.torneno.processHq.persistence.ProcessHqPersistenceSpringConfig;
import com.torneno.processHq.reactions.ProcessHqReactionsSpringConfig;
import com.torneno.processHq.security.ProcessHqSecuritySpringConfig;
import com.torneno.processHq.utils.ProcessHqUtilsSpringConfig;
import com.torneno.processHq.utils.savings.ProcessHqSavingsUtilSpringConfig;
import com.torneno.processHq.utils.text.ProcessHqTextUtilsSpringConfig;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The analysis toggle configuration is listed here and also imported by the general toggle
 * configuration, but Spring registers it once. The list does not need to follow bean dependencies,
 * because Spring resolves dependencies between beans when it creates them.
 */
@Configuration
@Import({ ProcessInsightsDataMetricSpringConfig.class, ProcessHqDtoConvertersSpringConfig.class,
    ProcessHqFeatureToggleSpringConfig.class, ProcessHqAnalysisFeatureToggleSpringConfig.class, ProcessHqFunctionSpringConfig.class, ProcessHqInvalidateSpringConfig.class,
    ProcessHqSavingsUtilSpringConfig.class, ProcessHqTextUtilsSpringConfig.class, ProcessHqUtilsSpringConfig.class, MiningKpiInsightSpringConfig.class,
    MiningProcessMessagingSpringConfig.class, MiningScopeMessagingSpringConfig.class, ProcessHqPersistenceSpringConfig.class, ProcessHqReactionsSpringConfig.class,
    ProcessHqMetricsSpringConfig.class, ProcessInsightClientSpringConfig.class, ProcessHqSecuritySpringConfig.class, ProcessInsightsGenerationFacadeSpringConfig.class,
    ProcessHqBrandingSpringConfig.class })
public class ProcessHqSpringConfig {
}
