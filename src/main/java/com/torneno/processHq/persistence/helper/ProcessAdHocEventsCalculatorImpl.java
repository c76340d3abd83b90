/*
 * Flags activities as ad hoc by counting, for each activity, how many direct-follower edges enter
 * and leave it in the discovered model of the process log. calculateAdHocEvents fetches the model,
 * builds the in and out counts, and then calls setThresholds, which stores four cutoffs in
 * instance fields. getOutliers then reads those fields, so the thresholds must be set before
 * outliers are tested, and each call overwrites the previous call's values. An activity is
 * returned only when three tests all pass: edge counts against the activity-count cutoff, case
 * count against the case cutoff, and edge counts against the mean-plus-deviation cutoffs.
 */
package com.torneno.processHq.persistence.helper;

import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.processmining.serviceHandler.MiningRequestServiceHandler;
import com.torneno.processmining.utils.ProcessMiningClientResult;
import com.torneno.processminingclient.generated.model.ModelDiscoveryRequest;
import com.torneno.type.cdt.value.ActivityPerformanceStatisticsDto;
import com.torneno.type.cdt.value.ProcessMiningDirectFollowerDto;
import com.torneno.type.cdt.value.ProcessMiningDiscoveredModelResultDto;
import com.torneno.type.cdt.value.bridge.FieldAddressableValue;
import com.google.common.math.Stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This implementation of the AdHoc event calculator uses the direct followers from the process mining service's
 * discovered model. We consider an event adHoc if its from (input) and to (output) edges are both statistical
 * outliers compared to the rest of the activities in the log file.
 */
public class ProcessAdHocEventsCalculatorImpl implements ProcessAdHocEventsCalculator {
  private static final Logger LOG = Logger.getLogger(ProcessAdHocEventsCalculatorImpl.class);

  private final transient MiningRequestServiceHandler miningRequestServiceHandler;

  private static final double PERCENT_OF_EDGES_OUTLIERS = .75;
  private static final double PERCENT_OF_CASES_OUTLIERS = .90;
  private static final int NUM_STD_DEVS = 1;
  /**
   * The four threshold fields hold per-call state written by setThresholds and read by the meets*
   * checks.
   */
  private double percentOfEdgesThreshold;
  private double percentOfCasesThreshold;
  private double inputStdDevThreshold;
  private double outputStdDevThreshold;

  public ProcessAdHocEventsCalculatorImpl(MiningRequestServiceHandler miningRequestServiceHandler) {
    this.miningRequestServiceHandler = miningRequestServiceHandler;
  }

  /**
   * A heuristic that finds statistical outliers based on number of input and output edges and number of cases.
   * An activity is considered an outlier if its numbers of inputs and outputs exceed 75% of the distinct activity
   * count, its case count exceeds 90% of the cases, and its numbers of inputs and outputs are more than 1 standard
   * deviation above the mean.
   */
  public List<String> calculateAdHocEvents(MiningProcess miningProcess) {
    ProcessMiningDiscoveredModelResultDto discoveredModel = getDiscoveredModel(miningProcess.getLogId());
    List<ProcessMiningDirectFollowerDto> directFollowers =
        discoveredModel.getDirectFollowerStatistics().getDirectFollowers();
    // With no edges there is nothing to count or average, so the method returns before any
    // statistics are computed.
    if (directFollowers.isEmpty()) {
      return Collections.emptyList();
    }

    Map<String, Integer> numInputs = new HashMap<>();
    Map<String, Integer> numOutputs = new HashMap<>();
    mapLeadersAndFollowers(numInputs, numOutputs, directFollowers);

    setThresholds(miningProcess.getNumberOfDistinctActions(), miningProcess.getNumberOfCases(), numInputs, numOutputs);

    FieldAddressableValue activityPerfStats =
        (FieldAddressableValue) discoveredModel.getActivityPerformanceStatistics();
    return getOutliers(numInputs, numOutputs, activityPerfStats);
  }

  private ProcessMiningDiscoveredModelResultDto getDiscoveredModel(String logId){
    // Rendering is turned off because only the statistics are used.
    ModelDiscoveryRequest modelDiscoveryRequest = new ModelDiscoveryRequest()
        .renderDiscoveredModel(false);
    ProcessMiningClientResult discoveredModel =
        miningRequestServiceHandler.getDiscoveredModelV3(modelDiscoveryRequest, logId);

    if (discoveredModel.isSuccess()) {
      return new ProcessMiningDiscoveredModelResultDto(discoveredModel.getResult());
    } else {
      LOG.debug("Not able to calculate mining process ad-hoc events for process log id " + logId);
      // On a failed request an empty result object is returned in place of a model, and the
      // failure is logged only at debug level.
      return new ProcessMiningDiscoveredModelResultDto();
    }
  }

  private void mapLeadersAndFollowers(
      Map<String, Integer> numInputs,
      Map<String, Integer> numOutputs,
      List<ProcessMiningDirectFollowerDto> directFollowers
  ) {
    for (ProcessMiningDirectFollowerDto directFollower : directFollowers) {
      // An edge's target gains an input and its source gains an output, so a self-loop counts once
      // on each side. Each list entry adds one count.
      String inputEvent = directFollower.getToEvent();
      numInputs.merge(inputEvent, 1, Integer::sum);

      String outputEvent = directFollower.getFromEvent();
      numOutputs.merge(outputEvent, 1, Integer::sum);
    }
  }

  private void setThresholds(int activityCount, Long numCases, Map<String, Integer> numInputs, Map<String, Integer> numOutputs) {
    // For example, 8 distinct actions give a cutoff of 6.0, so an activity needs at least 7 inputs
    // and at least 7 outputs.
    percentOfEdgesThreshold = activityCount * ProcessAdHocEventsCalculatorImpl.PERCENT_OF_EDGES_OUTLIERS;
    // For example, 200 cases give 180.0, so an activity must appear in at least 181 cases.
    percentOfCasesThreshold = numCases * ProcessAdHocEventsCalculatorImpl.PERCENT_OF_CASES_OUTLIERS;
    Stats inputStats = Stats.of(numInputs.values());
    // The cutoff is the mean plus one sample standard deviation, or just the mean when only one
    // activity has inputs. For example, input counts 1, 3 and 5 have mean 3 and sample deviation
    // 2, giving 5, so the activity with 5 inputs does not exceed it.
    this.inputStdDevThreshold = ProcessAdHocEventsCalculatorImpl.NUM_STD_DEVS *
        (inputStats.count() > 1 ? inputStats.sampleStandardDeviation() : 0.0) +
        inputStats.mean();
    Stats outputStats = Stats.of(numOutputs.values());
    this.outputStdDevThreshold = ProcessAdHocEventsCalculatorImpl.NUM_STD_DEVS *
        (outputStats.count() > 1 ? outputStats.sampleStandardDeviation() : 0.0) +
        outputStats.mean();
  }

  private List<String> getOutliers(
      Map<String, Integer> numInputs,
      Map<String, Integer> numOutputs,
      FieldAddressableValue activityPerfStats) {
    List<String> outliers = new ArrayList<>();
    // Activities that appear only as a source or only as a target are still visited, with 0 for
    // the missing side, and so fail both edge tests.
    Set<String> allActivityNames = new HashSet<>(numOutputs.keySet());
    allActivityNames.addAll(numInputs.keySet());
    for (String activityName : allActivityNames) {
      int numActivityInputs = numInputs.getOrDefault(activityName, 0);
      int numActivityOutputs = numOutputs.getOrDefault(activityName, 0);
      ActivityPerformanceStatisticsDto activityPerfStatsDto =
          new ActivityPerformanceStatisticsDto(
              (FieldAddressableValue) activityPerfStats.get(activityName)
          );
      // The && chain short-circuits, so case counts are compared only for activities that already
      // pass the edge test.
      if (meetsPercentOfEdgesThreshold(numActivityInputs, numActivityOutputs) &&
          meetsPercentOfCasesThreshold(activityPerfStatsDto.getCaseCount()) &&
          meetsStdDevThreshold(numActivityInputs, numActivityOutputs)) {
        outliers.add(activityName);
      }
    }
    return outliers;
  }

  private boolean meetsPercentOfEdgesThreshold(int numActivityInputs, int numActivityOutputs) {
    // Both sides must strictly exceed the cutoff, so an activity with many inputs but few outputs
    // is not flagged.
    return numActivityInputs > this.percentOfEdgesThreshold && numActivityOutputs > this.percentOfEdgesThreshold;
  }

  private boolean meetsPercentOfCasesThreshold(Long casesCount) {
    return casesCount > this.percentOfCasesThreshold;
  }

  private boolean meetsStdDevThreshold(int numActivityInputs, int numActivityOutputs) {
    return numActivityInputs > this.inputStdDevThreshold && numActivityOutputs > this.outputStdDevThreshold;
  }
}
