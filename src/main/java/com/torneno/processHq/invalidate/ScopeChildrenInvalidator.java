/*
 * Rechecks every insight stored under one scope against the current state of the scope's mining
 * process. It reads the process's log id from the scope, fetches the current activities and
 * categorical attributes for that log, turns the attributes into a name-to-values map, and loads
 * the scope's insights. The warnings processor then compares each insight's findings to that data
 * and saves any flag changes. Client, lookup and privilege failures are logged and swallowed, so a
 * caller never sees them.
 */
package com.torneno.processHq.invalidate;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.processHq.messaging.process.InsightWarningsProcessor;
import com.torneno.processHq.messaging.process.MiningProcessAttributeAndActivitiesGetter;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.processminingclient.error.ProcessMiningClientException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for invalidating a scope's children; that
 * is, the insights owned by a scope. To do this, it reads the existing scope
 * (i.e. any activities and attributes that may have been deleted) and
 * compares them to the insight's findings. If they do not match, then the
 * insight has been invalidated.
 */
public class ScopeChildrenInvalidator {

  private static final Logger logger = LoggerFactory.getLogger(ScopeChildrenInvalidator.class);

  private final MiningInsightService miningInsightService;
  private final MiningProcessAttributeAndActivitiesGetter attributeAndActivitiesGetter;
  private final InsightWarningsProcessor insightWarningsProcessor;

  public ScopeChildrenInvalidator(MiningInsightService miningInsightService,
      MiningProcessAttributeAndActivitiesGetter attributeAndActivitiesGetter,
      InsightWarningsProcessor insightWarningsProcessor) {
    this.miningInsightService = miningInsightService;
    this.attributeAndActivitiesGetter = attributeAndActivitiesGetter;
    this.insightWarningsProcessor = insightWarningsProcessor;
  }

  /**
   * Returns nothing; the outcome is the warning flags persisted by the warnings processor, or an
   * error log entry when any step in the try block throws one of the three caught exceptions.
   */
  public void invalidateScopeChildren(MiningScope miningScope) {
    try {
      MiningProcess miningProcess = miningScope.getMiningProcess();
      // One remote fetch gives both the activity set and the raw attribute search result; the map
      // built on the next line is derived from that same result, so both views describe one
      // snapshot.
      MiningProcessAttributeAndActivitiesGetter.ActivitiesAndAttributes activitiesAndAttributes = attributeAndActivitiesGetter.getActivitiesAndAttributes(miningProcess.getLogId());
      Map<String, Set<String>> currentAttributeToValues = attributeAndActivitiesGetter.getAttributesAsMap(activitiesAndAttributes);
      // An empty list is allowed; the processor then updates nothing and reports zero.
      List<MiningInsight> scopeInsights = miningInsightService.getInsightsByScopeId(miningScope.getId());

      logger.debug(String.format("Beginning to check for invalid or stale insights for scope id [%d]", miningScope.getId()));
      // The count covers every insight whose flag or flag timestamp was changed, which also
      // includes insights that stayed valid and only had their timestamp refreshed.
      long invalidOrStaleInsights = insightWarningsProcessor.validateAndUpdate(
          activitiesAndAttributes,
          currentAttributeToValues,
          scopeInsights);

      logger.debug(String.format("Detected [%d] invalid or stale insights for scope id [%d]",
          invalidOrStaleInsights, miningScope.getId()));
    } catch (ProcessMiningClientException | ObjectNotFoundException | InsufficientPrivilegesException e) {
      // Nothing from the failed run is saved, because the processor writes its updates only after
      // it has checked every insight.
      logger.error("Failed to update warning flags for scope children", e);
    }
  }
}
