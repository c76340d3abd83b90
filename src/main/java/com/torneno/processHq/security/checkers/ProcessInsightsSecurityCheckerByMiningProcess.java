/*
 * Security checker for MiningProcess arguments. enforceSecurity passes the process and
 * MiningProcess.class to the inherited role-privilege check, and the argument is itself the
 * process whose privileges are checked.
 */
package com.torneno.processHq.security.checkers;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.processHq.security.ProcessInsightsSecurityAnnotationMetadata;
import com.torneno.processHq.security.ProcessInsightsSecurityChecker;

public class ProcessInsightsSecurityCheckerByMiningProcess extends ProcessInsightsSecurityChecker<MiningProcess> {

  public ProcessInsightsSecurityCheckerByMiningProcess(MiningProcessSecurityService processSecurityService) {
    super(processSecurityService);
  }

  public void enforceSecurity(Object miningProcess, ProcessInsightsSecurityAnnotationMetadata annotationMetadata)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    checkUserHasRolePrivilegesForProcess(miningProcess, MiningProcess.class, annotationMetadata);
  }

  @Override
  public MiningProcess getMiningProcess(MiningProcess contextObject) {
    // This is an identity mapping: the argument is already the process to check, so there is no
    // lookup or navigation.
    return contextObject;
  }
}
