package com.torneno.processHq.branding;

/**
 * Interface used to manage branding logic/queries specific to the Process HQ UI
 */
public interface ProcessHqBrandingFacade {
    /**
     * Determine if Process HQ should be using a dark color theme, based on the branding
     * @return Whether or not Process HQ should use a dark color theme
     */
    boolean shouldUseDarkThemeForPhq();
}
