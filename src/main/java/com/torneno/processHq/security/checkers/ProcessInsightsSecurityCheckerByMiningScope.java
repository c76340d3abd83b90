/*
 * Security checker for MiningScope arguments. enforceSecurity passes the scope and
 * MiningScope.class to the inherited role-privilege check. getMiningProcess reads the owning
 * process straight from the scope, so this checker needs only the security service.
 */
package com.torneno.processHq.security.checkers;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.security.ProcessInsightsSecurityAnnotationMetadata;
import com.torneno.processHq.security.ProcessInsightsSecurityChecker;

public class ProcessInsightsSecurityCheckerByMiningScope extends ProcessInsightsSecurityChecker<MiningScope> {

  public ProcessInsightsSecurityCheckerByMiningScope(MiningProcessSecurityService processSecurityService) {
    super(processSecurityService);
  }

  public void enforceSecurity(Object miningScope, ProcessInsightsSecurityAnnotationMetadata annotationMetadata) throws InsufficientPrivilegesException, ObjectNotFoundException {
    checkUserHasRolePrivilegesForProcess(miningScope, MiningScope.class, annotationMetadata);
  }

  @Override
  public MiningProcess getMiningProcess(MiningScope contextObject) {
    // A scope references its process directly, so one getter is enough. A scope with no process
    // returns null here.
    return contextObject.getMiningProcess();
  }
}
