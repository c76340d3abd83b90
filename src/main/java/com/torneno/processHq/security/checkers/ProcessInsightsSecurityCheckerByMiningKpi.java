/*
 * Security checker for MiningKpi arguments. enforceSecurity passes the KPI and MiningKpi.class to
 * the inherited role-privilege check. getMiningProcess follows the entity's own associations to
 * find the owning process, so no persistence service is needed.
 */
package com.torneno.processHq.security.checkers;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.security.ProcessInsightsSecurityAnnotationMetadata;
import com.torneno.processHq.security.ProcessInsightsSecurityChecker;

public class ProcessInsightsSecurityCheckerByMiningKpi extends ProcessInsightsSecurityChecker<MiningKpi> {

  public ProcessInsightsSecurityCheckerByMiningKpi(MiningProcessSecurityService processSecurityService) {
    super(processSecurityService);
  }

  public void enforceSecurity(Object miningKpi, ProcessInsightsSecurityAnnotationMetadata annotationMetadata) throws InsufficientPrivilegesException, ObjectNotFoundException {
    checkUserHasRolePrivilegesForProcess(miningKpi, MiningKpi.class, annotationMetadata);
  }

  @Override
  public MiningProcess getMiningProcess(MiningKpi contextObject) {
    // Two hops with no service lookup: KPI, then scope, then process. A KPI without a scope fails
    // here with NullPointerException.
    return contextObject.getMiningScope().getMiningProcess();
  }
}
