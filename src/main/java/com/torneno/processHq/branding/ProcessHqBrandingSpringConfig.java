/*
 * Registers the ProcessHqBrandingFacade bean, backed by ProcessHqBrandingFacadeImpl.
 */
package com.torneno.processHq.branding;

import com.torneno.features.EngFeatureTogglesSpringConfig;
import com.torneno.features.FeatureToggleClient;
import com.torneno.suite.CustomBrandingSpringConfig;
import com.torneno.suite.cfg.CustomBrandingService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ CustomBrandingSpringConfig.class, EngFeatureTogglesSpringConfig.class })
public class ProcessHqBrandingSpringConfig {

    @Bean
    public ProcessHqBrandingFacade processHqBrandingFacade(final CustomBrandingService customBrandingService, final FeatureToggleClient featureToggleClient) {
        return new ProcessHqBrandingFacadeImpl(customBrandingService, featureToggleClient);
    }
}
