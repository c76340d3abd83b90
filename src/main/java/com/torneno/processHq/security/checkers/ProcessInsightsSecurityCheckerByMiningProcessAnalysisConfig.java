/*
 * Enforces process-level role privileges when the secured context object is a mining process
 * analysis config. enforceSecurity hands the object to the inherited privilege check, and
 * getMiningProcess overrides the base-class hook that maps a config to its owning process.
 */
package com.torneno.processHq.security.checkers;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.processHq.persistence.entities.MiningProcessAnalysisConfig;
import com.torneno.processHq.security.ProcessInsightsSecurityAnnotationMetadata;
import com.torneno.processHq.security.ProcessInsightsSecurityChecker;

public class ProcessInsightsSecurityCheckerByMiningProcessAnalysisConfig extends ProcessInsightsSecurityChecker<MiningProcessAnalysisConfig> {

  /**
   * The security service goes straight to the base class; this class keeps no fields of its own.
   */
  public ProcessInsightsSecurityCheckerByMiningProcessAnalysisConfig(MiningProcessSecurityService processSecurityService) {
    super(processSecurityService);
  }

  /**
   * The context arrives untyped, so MiningProcessAnalysisConfig.class is passed alongside it to
   * the inherited check, and any failure propagates as one of the two declared exceptions.
   */
  public void enforceSecurity(Object miningProcessAnalysisConfig, ProcessInsightsSecurityAnnotationMetadata annotationMetadata) throws InsufficientPrivilegesException, ObjectNotFoundException {
    checkUserHasRolePrivilegesForProcess(miningProcessAnalysisConfig, MiningProcessAnalysisConfig.class, annotationMetadata);
  }

  /**
   * A null contextObject throws NullPointerException here, since the method has no null check.
   */
  @Override
  public MiningProcess getMiningProcess(MiningProcessAnalysisConfig contextObject) {
    // A single link leads to the process. A config without a process yields null here.
    return contextObject.getMiningProcess();
  }
}
