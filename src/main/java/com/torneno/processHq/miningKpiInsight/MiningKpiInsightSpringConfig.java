/*
 * Registers MiningKpiInsightManager as a Spring bean whose five constructor arguments Spring
 * resolves from the application context. The persistence configuration is imported alongside this
 * one.
 */
package com.torneno.processHq.miningKpiInsight;

import com.torneno.processHq.persistence.ProcessHqPersistenceSpringConfig;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.processHq.utils.text.MiningKpiResourceStringAccessor;
import com.torneno.security.auth.SecurityContextProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(ProcessHqPersistenceSpringConfig.class)
public class MiningKpiInsightSpringConfig {

    /**
     * The method name, miningKpiInsightManager, becomes the bean name; arguments are passed in the
     * order the constructor declares them.
     */
    @Bean
    MiningKpiInsightManager miningKpiInsightManager (
        MiningKpiService miningKpiService,
        SecurityContextProvider securityContextProvider,
        MiningScopeService miningScopeService,
        MiningKpiResourceStringAccessor miningKpiResourceStringAccessor,
        MiningInsightService miningInsightService
    ) {
        return new MiningKpiInsightManager(miningKpiService, securityContextProvider, miningScopeService, miningKpiResourceStringAccessor, miningInsightService);
    }
}
