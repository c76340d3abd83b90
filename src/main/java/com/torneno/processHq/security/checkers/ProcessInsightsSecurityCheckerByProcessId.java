/*
 * Security checker for process ids passed as Long. enforceSecurity passes the id and Long.class to
 * the inherited role-privilege check. getMiningProcess loads the process through
 * MiningProcessService, so the check applies to the process that the id names.
 */
package com.torneno.processHq.security.checkers;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.processHq.security.ProcessInsightsSecurityAnnotationMetadata;
import com.torneno.processHq.security.ProcessInsightsSecurityChecker;

public class ProcessInsightsSecurityCheckerByProcessId extends ProcessInsightsSecurityChecker<Long> {

  /**
   * This service is used only to turn a process id into its MiningProcess.
   */
  private final MiningProcessService miningProcessService;

  public ProcessInsightsSecurityCheckerByProcessId(MiningProcessSecurityService processSecurityService,
      MiningProcessService miningProcessService) {
    super(processSecurityService);
    this.miningProcessService = miningProcessService;
  }

  public void enforceSecurity(Object processId, ProcessInsightsSecurityAnnotationMetadata annotationMetadata)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    checkUserHasRolePrivilegesForProcess(processId, Long.class, annotationMetadata);
  }

  @Override
  public MiningProcess getMiningProcess(Long contextObject) throws InsufficientPrivilegesException {
    return miningProcessService.getById(contextObject);
  }
}
