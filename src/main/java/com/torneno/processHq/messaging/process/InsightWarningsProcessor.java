/*
 * Sets each insight's warning flag and flag timestamp by checking its findings against the
 * process's current activities and attribute values. The entry point checks every insight, asks
 * the private state machine whether the insight's flag or timestamp must change, and then saves
 * all changed insights with one service call. The number it returns is the number of insights
 * saved.
 */
package com.torneno.processHq.messaging.process;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.WarnFlagOption;
import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.processHq.persistence.entities.finding.MiningDirectSequenceFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.processminingclient.error.ProcessMiningClientException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for updating existing MiningInsight's warning flag option and warn
 * flag timestamp by checking the insight's findings against the process's current activities
 * and attribute values.
 */
public class InsightWarningsProcessor {

  private final MiningInsightService miningInsightService;

  public InsightWarningsProcessor(MiningInsightService miningInsightService) {
    this.miningInsightService = miningInsightService;
  }

  /**
   * Returns true on the first finding that points at data the process no longer has. An insight
   * with no findings, or with findings of other types, is never invalid.
   */
  public boolean isInvalid(
      MiningInsight miningInsight,
      MiningProcessAttributeAndActivitiesGetter.ActivitiesAndAttributes activitiesAndAttributes,
      Map<String, Set<String>> currentAttributeToValues
  ) throws ProcessMiningClientException {
    Set<String> currentAttributeCategories = currentAttributeToValues.keySet();
    Set<String> currentActivities = activitiesAndAttributes.activities();

    for (MiningInsightFinding miningInsightFinding : miningInsight.getInsightFindings()) {

      if (miningInsightFinding instanceof MiningCategoricalAttributeFinding) {
        String category = ((MiningCategoricalAttributeFinding) miningInsightFinding).getAttributeName();
        if (!currentAttributeCategories.contains(category)) {
          return true;
        }
        // The contains check just above means the key exists here; a missing category has already
        // returned true. For example, with current values {region: [EU, US]}, a finding of
        // region=APAC is invalid and region=EU is not.
        List<String> categoryValues = currentAttributeToValues.get(category).stream().toList();
        if (!categoryValues.contains(((MiningCategoricalAttributeFinding) miningInsightFinding).getAttributeValue())) {
          return true;
        }
      } else if (miningInsightFinding instanceof MiningDirectSequenceFinding) {
        // A direct sequence finding is invalid when either its from activity or its to activity is
        // missing.
        if (!currentActivities.contains(((MiningDirectSequenceFinding) miningInsightFinding).getFromActivity()) ||
            !currentActivities.contains(((MiningDirectSequenceFinding) miningInsightFinding).getToActivity())) {
          return true;
        }
      } else if (miningInsightFinding instanceof MiningActivityFinding) {
        if (!currentActivities.contains(((MiningActivityFinding) miningInsightFinding).getActivity())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Every insight is checked before any write, so the single update call sees all of the changes
   * at once. An empty input list writes nothing and returns 0.
   */
  public long validateAndUpdate(
      MiningProcessAttributeAndActivitiesGetter.ActivitiesAndAttributes activitiesAndAttributes,
      Map<String, Set<String>> currentAttributeToValues,
      List<MiningInsight> insights
  ) throws InsufficientPrivilegesException, ProcessMiningClientException, ObjectNotFoundException {

    List<MiningInsight> insightsToUpdate = new ArrayList<>();

    for (MiningInsight insight : insights) {
      boolean invalid = isInvalid(insight, activitiesAndAttributes, currentAttributeToValues);
      boolean shouldUpdateInsight = updateInsight(insight, invalid);
      if (shouldUpdateInsight) {
        insightsToUpdate.add(insight);
      }
    }

    // Skips the service call when no insight changed.
    if (!insightsToUpdate.isEmpty()) {
      miningInsightService.updateInsights(insightsToUpdate);
    }
    return insightsToUpdate.size();
  }

  /**
   * Changes the insight in memory and returns true when it must be saved. For example, NONE and
   * invalid become INVALIDATED; NONE and valid become STALE; STALE or KPI_EDITED and valid keep
   * their flag and only get a new timestamp; INVALIDATED and still invalid, or any other flag
   * value, return false and nothing changes.
   */
  private boolean updateInsight(MiningInsight insight, boolean isInvalid) {
    WarnFlagOption insightWarnFlagOption = insight.getWarnFlagOption();

    // INVALIDATED
    if ((WarnFlagOption.NONE.equals(insightWarnFlagOption)
        || WarnFlagOption.STALE.equals(insightWarnFlagOption)
        || WarnFlagOption.KPI_EDITED.equals(insightWarnFlagOption))
        && isInvalid) {
      insight.setWarnFlagOption(WarnFlagOption.INVALIDATED);
      insight.setWarnFlagTs(System.currentTimeMillis());
      return true;
    }
    // STALE
    if ((WarnFlagOption.INVALIDATED.equals(insightWarnFlagOption) || WarnFlagOption.NONE.equals(insightWarnFlagOption)) && !isInvalid) {
      insight.setWarnFlagOption(WarnFlagOption.STALE);
      insight.setWarnFlagTs(System.currentTimeMillis());
      return true;
    }

    // STALE OR KPI_EDITED
    if ((WarnFlagOption.STALE.equals(insightWarnFlagOption) || WarnFlagOption.KPI_EDITED.equals(insightWarnFlagOption)) && !isInvalid) {
      insight.setWarnFlagTs(System.currentTimeMillis());
      return true;
    }
    return false;
  }
}
