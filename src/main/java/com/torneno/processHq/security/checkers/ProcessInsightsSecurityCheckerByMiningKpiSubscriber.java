/*
 * Security checker for MiningKpiSubscriber arguments. enforceSecurity passes the subscriber and
 * MiningKpiSubscriber.class to the inherited role-privilege check. getMiningProcess finds the
 * owning process through plain getters, with no persistence service involved.
 */
package com.torneno.processHq.security.checkers;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiSubscriber;
import com.torneno.processHq.security.ProcessInsightsSecurityAnnotationMetadata;
import com.torneno.processHq.security.ProcessInsightsSecurityChecker;

public class ProcessInsightsSecurityCheckerByMiningKpiSubscriber extends ProcessInsightsSecurityChecker<MiningKpiSubscriber> {

  public ProcessInsightsSecurityCheckerByMiningKpiSubscriber(MiningProcessSecurityService processSecurityService) {
    super(processSecurityService);
  }

  public void enforceSecurity(Object miningKpiSubscriber, ProcessInsightsSecurityAnnotationMetadata annotationMetadata)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    checkUserHasRolePrivilegesForProcess(miningKpiSubscriber, MiningKpiSubscriber.class, annotationMetadata);
  }

  @Override
  public MiningProcess getMiningProcess(MiningKpiSubscriber contextObject) {
    // The longest chain among the entity checkers: subscriber, then KPI, then scope, then process.
    // A null at any hop throws NullPointerException.
    return contextObject.getMiningKpi().getMiningScope().getMiningProcess();
  }
}
