/*
 * Exposes a single yes/no check for whether the Process HQ AI features are on.
 */
package com.torneno.processHq.adminConsole;

public interface ProcessHqAdminConsoleCheck {

    boolean isProcessHqAiFeaturesEnabled();
}
