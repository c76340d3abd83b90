/*
 * Immutable holder for the settings read from either process-privilege annotation, passed to
 * checkers through the SecurityCheckAnnotationMetadata interface.
 */
package com.torneno.processHq.security;

import com.torneno.security.securityCheckEnforcer.SecurityCheckAnnotationMetadata;
import com.torneno.security.securityCheckEnforcer.SecurityChecker;

public record ProcessInsightsSecurityAnnotationMetadata(
    Class<? extends SecurityChecker> securityChecker,
    int parameterIndex,
    boolean enforceBeforeMethodExecution,
    boolean allowDataStewards,
    String roleName)
    implements SecurityCheckAnnotationMetadata {}
