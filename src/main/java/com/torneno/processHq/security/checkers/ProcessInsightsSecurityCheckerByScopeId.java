/*
 * Enforces role privileges for requests that identify their target by a mining scope id.
 * enforceSecurity passes the untyped scope id and Long.class to the inherited privilege check.
 * getMiningProcess is the typed hook that resolves a Long scope id to its governing process. It
 * does this by loading the scope through MiningScopeService and taking the scope's process.
 */
package com.torneno.processHq.security.checkers;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.processHq.security.ProcessInsightsSecurityAnnotationMetadata;
import com.torneno.processHq.security.ProcessInsightsSecurityChecker;

public class ProcessInsightsSecurityCheckerByScopeId extends ProcessInsightsSecurityChecker<Long> {
    private final MiningScopeService miningScopeService;

    public ProcessInsightsSecurityCheckerByScopeId(
            MiningProcessSecurityService processSecurityService,
            MiningScopeService miningScopeService) {
        super(processSecurityService);
        this.miningScopeService = miningScopeService;
    }

    /**
     * The id arrives as Object and is handed on together with Long.class, so the inherited check
     * is the step that treats it as a Long.
     */
    public void enforceSecurity(Object scopeId, ProcessInsightsSecurityAnnotationMetadata annotationMetadata)
            throws InsufficientPrivilegesException, ObjectNotFoundException {
        checkUserHasRolePrivilegesForProcess(scopeId, Long.class, annotationMetadata);
    }

    /**
     * Lookup goes through the scope service on every call, so the process is whichever one the
     * stored scope currently points to.
     */
    @Override
    public MiningProcess getMiningProcess(Long contextObject) throws InsufficientPrivilegesException {
        return miningScopeService.get(contextObject).getMiningProcess();
    }
}
