package com.torneno.processHq.branding;

import com.torneno.css.ConfigurableStyle;
import com.torneno.features.FeatureToggleClient;
import com.torneno.suite.cfg.CustomBrandingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessHqBrandingFacadeImpl implements ProcessHqBrandingFacade {
    private static final Logger LOG = LoggerFactory.getLogger(ProcessHqBrandingFacadeImpl.class);

    private final CustomBrandingService customBrandingService;
    private final FeatureToggleClient featureToggleClient;

    public ProcessHqBrandingFacadeImpl(final CustomBrandingService customBrandingService, final FeatureToggleClient featureToggleClient) {
        this.customBrandingService = customBrandingService;
        this.featureToggleClient = featureToggleClient;
    }

    /**
     * This method determines whether PHQ should use the dark theme or not. It does this by checking 2 things:
     * - If the color scheme toggle is enabled.
     * - If the branding THEME JSON has the flag for the PHQ dark theme.
     * In case of any exception while determining this, we default back to the dark theme.
     * 
     * @return boolean of whether PHQ should use dark theme.
     */
    @Override
    public boolean shouldUseDarkThemeForPhq() {
        try {
            // With the toggle off the theme JSON is never read, so users always get the dark theme
            // regardless of branding.
            if (!featureToggleClient.isFeatureEnabled("ae.insights-experience.color-scheme-toggle")) {
                return true;
            }

            return customBrandingService.getUserSpecificThemeJson().getBoolean(ConfigurableStyle.PHQ_DARK_THEME_ENABLED.getKey());
        } catch (RuntimeException e) {
            LOG.error("Failed when trying to determine whether PHQ should use dark theme", e);
            return true;
        }
    }
}
