/*
 * Security checker for MiningAnalysisErrorConfig arguments. enforceSecurity passes the argument,
 * its expected class and the method's annotation metadata to the inherited role-privilege check.
 * getMiningProcess supplies the process that owns an argument of this type.
 */
package com.torneno.processHq.security.checkers;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.processHq.persistence.entities.MiningAnalysisErrorConfig;
import com.torneno.processHq.security.ProcessInsightsSecurityAnnotationMetadata;
import com.torneno.processHq.security.ProcessInsightsSecurityChecker;

public class ProcessInsightsSecurityCheckerByMiningAnalysisErrorConfig extends ProcessInsightsSecurityChecker<MiningAnalysisErrorConfig> {

  public ProcessInsightsSecurityCheckerByMiningAnalysisErrorConfig(MiningProcessSecurityService processSecurityService) {
    super(processSecurityService);
  }

  public void enforceSecurity(Object miningAnalysisErrorConfig, ProcessInsightsSecurityAnnotationMetadata annotationMetadata) throws InsufficientPrivilegesException, ObjectNotFoundException {
    checkUserHasRolePrivilegesForProcess(miningAnalysisErrorConfig, MiningAnalysisErrorConfig.class, annotationMetadata);
  }

  @Override
  public MiningProcess getMiningProcess(MiningAnalysisErrorConfig contextObject) {
    // Reaches the process in two hops: error config, then analysis config, then process. If the
    // analysis config is null, this throws NullPointerException rather than a privileges
    // exception.
    return contextObject.getMiningProcessAnalysisConfig().getMiningProcess();
  }
}
