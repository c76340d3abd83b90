/*
 * Security checker for MiningInsight arguments. enforceSecurity passes the insight and
 * MiningInsight.class to the inherited role-privilege check. getMiningProcess maps the insight to
 * its process through MiningInsightService instead of following entity getters, which is why this
 * checker holds that service.
 */
package com.torneno.processHq.security.checkers;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.processHq.security.ProcessInsightsSecurityAnnotationMetadata;
import com.torneno.processHq.security.ProcessInsightsSecurityChecker;

public class ProcessInsightsSecurityCheckerByMiningInsight extends ProcessInsightsSecurityChecker<MiningInsight> {

  /**
   * This service is used only to map an insight to its process, and it is the checker's only state
   * beyond what the superclass holds.
   */
  private final MiningInsightService miningInsightService;

  public ProcessInsightsSecurityCheckerByMiningInsight(MiningProcessSecurityService processSecurityService,
      MiningInsightService miningInsightService) {
    super(processSecurityService);
    this.miningInsightService = miningInsightService;
  }

  public void enforceSecurity(Object miningInsight, ProcessInsightsSecurityAnnotationMetadata annotationMetadata)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    checkUserHasRolePrivilegesForProcess(miningInsight, MiningInsight.class, annotationMetadata);
  }

  @Override
  public MiningProcess getMiningProcess(MiningInsight contextObject) {
    // The process comes from the insight service, not from a getter on the entity. Any database
    // access, and whatever happens when nothing is found, is decided by that service.
    return miningInsightService.getProcessFromInsight(contextObject);
  }
}
