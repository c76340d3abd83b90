/*
 * Security checker for KPI ids passed as Long. enforceSecurity passes the id and Long.class to the
 * inherited role-privilege check. getMiningProcess loads the KPI through MiningKpiService and then
 * follows its scope to the process that owns it.
 */
package com.torneno.processHq.security.checkers;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.security.ProcessInsightsSecurityAnnotationMetadata;
import com.torneno.processHq.security.ProcessInsightsSecurityChecker;

public class ProcessInsightsSecurityCheckerByMiningKpiId extends ProcessInsightsSecurityChecker<Long> {

  private final MiningKpiService miningKpiService;

  public ProcessInsightsSecurityCheckerByMiningKpiId(MiningProcessSecurityService processSecurityService,
      MiningKpiService miningKpiService) {
    super(processSecurityService);
    this.miningKpiService = miningKpiService;
  }

  public void enforceSecurity(Object kpiId, ProcessInsightsSecurityAnnotationMetadata annotationMetadata)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    checkUserHasRolePrivilegesForProcess(kpiId, Long.class, annotationMetadata);
  }

  @Override
  public MiningProcess getMiningProcess(Long contextObject) {
    // Loads the KPI by id, then follows scope to process. Whatever miningKpiService.get does with
    // an unknown id decides how that case fails, and a null result would throw
    // NullPointerException on the next getter.
    return miningKpiService.get(contextObject).getMiningScope().getMiningProcess();
  }
}
