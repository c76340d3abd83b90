/*
 * Security checker for insight ids passed as Long. enforceSecurity passes the id and Long.class to
 * the inherited role-privilege check. getMiningProcess resolves the id to its scope through
 * MiningInsightService and returns that scope's process, so the check applies to the process that
 * owns the insight.
 */
package com.torneno.processHq.security.checkers;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.processHq.security.ProcessInsightsSecurityAnnotationMetadata;
import com.torneno.processHq.security.ProcessInsightsSecurityChecker;

public class ProcessInsightsSecurityCheckerByMiningInsightId extends ProcessInsightsSecurityChecker<Long> {

  private final MiningInsightService miningInsightService;

  public ProcessInsightsSecurityCheckerByMiningInsightId(MiningProcessSecurityService processSecurityService,
      MiningInsightService miningInsightService) {
    super(processSecurityService);
    this.miningInsightService = miningInsightService;
  }

  public void enforceSecurity(Object insightId, ProcessInsightsSecurityAnnotationMetadata annotationMetadata)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    checkUserHasRolePrivilegesForProcess(insightId, Long.class, annotationMetadata);
  }

  @Override
  public MiningProcess getMiningProcess(Long contextObject) {
    // Goes through the scope rather than the insight entity. For id 42 the result is
    // getScopeByInsightId(42).getMiningProcess(). A null scope would surface here as
    // NullPointerException.
    return miningInsightService.getScopeByInsightId(contextObject).getMiningProcess();
  }
}
