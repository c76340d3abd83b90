/*
 * Turns an ordered list of process-mining insight findings into one localized sentence per
 * finding, read from the process-hq resource bundle. buildInsightFindingsTextList sends the first
 * finding alone through getInitialFindingString, then hands the same iterator to
 * addRemainingFindingsText, which phrases each later finding relative to the one just before it. A
 * finding's payload is told apart by instanceof as a categorical attribute, activity or direct
 * sequence finding, and each type or type pair has its own bundle key and argument order.
 * getKeyForFinding switches every key to its markup variant when formatWithMarkup is set.
 */
package com.torneno.processHq.utils;

import com.torneno.core.expr.fn.text.ResourceFromBundleAppianInternal;
import com.torneno.type.cdt.value.ActivityFindingDto;
import com.torneno.type.cdt.value.CategoricalAttributeFindingDto;
import com.torneno.type.cdt.value.DirectSequenceFindingDto;
import com.torneno.type.cdt.value.ProcessMiningInsightFindingDto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InsightFindingsTextHelper {
  private static final Logger LOGGER = LoggerFactory.getLogger(InsightFindingsTextHelper.class);
  /**
   * PHQ_BUNDLE_W_PATH resolves to "text.java.com.torneno.core.process-hq.resources".
   * InsightPotentialSavingsTextHelper builds the same name, so the two must change together.
   */
  private static final String BUNDLE_PREFIX = "text.java.com.torneno.core.";
  private static final String PHQ_BUNDLE = "process-hq.resources";
  public static final String PHQ_BUNDLE_W_PATH = BUNDLE_PREFIX + PHQ_BUNDLE;
  /**
   * Base keys for the first finding's sentence and for a later finding phrased after its
   * predecessor; each message's placeholders must match the argument order built for that key
   * below.
   */
  public static final String STARTING_ATTRIBUTE_KEY = "phq.findings.startingAttribute";
  public static final String STARTING_ACTIVITY_KEY = "phq.findings.startingActivity";
  public static final String STARTING_SEQUENCE_KEY = "phq.findings.startingSequence";
  public static final String ATTRIBUTE_AFTER_ATTRIBUTE_KEY = "phq.findings.attributeAfterAttribute";
  public static final String ATTRIBUTE_AFTER_ACTIVITY_KEY = "phq.findings.attributeAfterActivity";
  public static final String ATTRIBUTE_AFTER_SEQUENCE_KEY = "phq.findings.attributeAfterSequence";
  public static final String ACTIVITY_AFTER_ATTRIBUTE_KEY = "phq.findings.activityAfterAttribute";
  public static final String SEQUENCE_AFTER_ATTRIBUTE_KEY = "phq.findings.sequenceAfterAttribute";
  /**
   * Suffix appended to a base key, so "phq.findings.startingActivity" becomes
   * "phq.findings.startingActivity.withMarkup" when markup is requested.
   */
  public static final String WITH_MARKUP_KEY = ".withMarkup";

  /**
   * Private constructor, since the class exposes only static members.
   */
  private InsightFindingsTextHelper() {
  }

  /**
   * Returns one string per input finding, in input order; an empty input gives an empty list
   * without any bundle lookup. For [attribute Region=East, activity Review] the result is the
   * starting-attribute sentence followed by the activity-after-attribute sentence.
   */
  public static List<String> buildInsightFindingsTextList(List<ProcessMiningInsightFindingDto> processMiningInsightFindingDtos, Locale locale, boolean formatWithMarkup) {
    List<String> findingsText = new ArrayList<>();

    if (!processMiningInsightFindingDtos.isEmpty()) {
      Iterator<ProcessMiningInsightFindingDto> findingDtoIterator = processMiningInsightFindingDtos.iterator();
      // The iterator is advanced past the first finding here, so addRemainingFindingsText sees
      // only the second finding onward and must be given this first DTO as its starting
      // predecessor.
      ProcessMiningInsightFindingDto initialFindingDto = findingDtoIterator.next();
      String initialString = getInitialFindingString(initialFindingDto, locale, formatWithMarkup);
      findingsText.add(initialString);
      List<String> remainingFindingsText = addRemainingFindingsText(initialFindingDto, findingDtoIterator, locale, formatWithMarkup);
      findingsText.addAll(remainingFindingsText);
    }

    return findingsText;
  }

  /**
   * Picks the starting key from the payload's type and fills it with that finding's names plus the
   * days text that getMetricInDays builds from the snapshot impact.
   */
  private static String getInitialFindingString(ProcessMiningInsightFindingDto startingFindingDto, Locale userLocale, boolean formatWithMarkup) {
    Object firstFinding = startingFindingDto.getFinding();
    String initialMetricInDays = MillisecondToDaysConverterUtils.getMetricInDays(startingFindingDto.getSnapshotImpactMs(), 0);
    String startingString;

    if (firstFinding instanceof CategoricalAttributeFindingDto) {
      CategoricalAttributeFindingDto findingDto = (CategoricalAttributeFindingDto) firstFinding;
      // Arguments go value, then name, then days, e.g. "East", "Region", days text, and the
      // message placeholders follow this order.
      startingString = ResourceFromBundleAppianInternal.getInternationalizedValue(
          PHQ_BUNDLE_W_PATH,
          getKeyForFinding(STARTING_ATTRIBUTE_KEY, formatWithMarkup),
          userLocale,
          findingDto.getAttributeValue(),
          findingDto.getAttributeName(),
          initialMetricInDays
      );
    } else if (firstFinding instanceof ActivityFindingDto) {
      ActivityFindingDto findingDto = (ActivityFindingDto) firstFinding;
      startingString = ResourceFromBundleAppianInternal.getInternationalizedValue(
          PHQ_BUNDLE_W_PATH,
          getKeyForFinding(STARTING_ACTIVITY_KEY, formatWithMarkup),
          userLocale,
          findingDto.getActivityName(),
          initialMetricInDays
      );
    } else if (firstFinding instanceof DirectSequenceFindingDto) {
      DirectSequenceFindingDto findingDto = (DirectSequenceFindingDto) firstFinding;
      // Sequence arguments are the from activity, the to activity, then the days text.
      startingString = ResourceFromBundleAppianInternal.getInternationalizedValue(
          PHQ_BUNDLE_W_PATH,
          getKeyForFinding(STARTING_SEQUENCE_KEY, formatWithMarkup),
          userLocale,
          findingDto.getFromActivityName(),
          findingDto.getToActivityName(),
          initialMetricInDays
      );
    } else {
      // An unrecognized payload type is logged and gives an empty string, so the output list still
      // holds one entry for this finding.
      LOGGER.error("Unable to produce initial insight findings text");
      startingString = "";
    }

    return startingString;
  }

  /**
   * Builds each sentence from the pair (previous payload, next payload). An attribute finding may
   * follow any of the three types, while an activity or sequence finding is phrased only after an
   * attribute finding; other pairs are logged.
   */
  private static List<String> addRemainingFindingsText(ProcessMiningInsightFindingDto startingFindingDto, Iterator<ProcessMiningInsightFindingDto> findingDtoIterator, Locale userLocale, boolean formatWithMarkup) {
    List<String> remainingFindingsText = new ArrayList<>();
    Object previousFinding = startingFindingDto.getFinding();

    while (findingDtoIterator.hasNext()) {
      ProcessMiningInsightFindingDto nextInsightFinding = findingDtoIterator.next();
      Object nextFinding = nextInsightFinding.getFinding();
      // Each later finding's days text comes from its own snapshot impact, not from the starting
      // finding's.
      String metricInDays = MillisecondToDaysConverterUtils.getMetricInDays(nextInsightFinding.getSnapshotImpactMs(), 0);
      String bundleKey = null;
      // Defaults kept when the pair matches none of the branches below.
      Object[] params = new Object[]{};

      if (nextFinding instanceof CategoricalAttributeFindingDto) {
        CategoricalAttributeFindingDto nextCategoricalAttributeFindingDto = (CategoricalAttributeFindingDto) nextFinding;
        if (previousFinding instanceof CategoricalAttributeFindingDto) {
          CategoricalAttributeFindingDto previousCategoricalAttributeFindingDto = (CategoricalAttributeFindingDto) previousFinding;
          bundleKey = getKeyForFinding(ATTRIBUTE_AFTER_ATTRIBUTE_KEY, formatWithMarkup);
          // Five arguments: previous value and name, next value and name, days; East/Region
          // followed by Gold/Tier gives "East", "Region", "Gold", "Tier", days text.
          params = new Object[]{
              previousCategoricalAttributeFindingDto.getAttributeValue(),
              previousCategoricalAttributeFindingDto.getAttributeName(),
              nextCategoricalAttributeFindingDto.getAttributeValue(),
              nextCategoricalAttributeFindingDto.getAttributeName(),
              metricInDays
          };
        } else if (previousFinding instanceof ActivityFindingDto) {
          ActivityFindingDto previousActivityFindingDto = (ActivityFindingDto) previousFinding;
          bundleKey = getKeyForFinding(ATTRIBUTE_AFTER_ACTIVITY_KEY, formatWithMarkup);
          params = new Object[]{
              previousActivityFindingDto.getActivityName(),
              nextCategoricalAttributeFindingDto.getAttributeValue(),
              nextCategoricalAttributeFindingDto.getAttributeName(),
              metricInDays
          };
        } else if (previousFinding instanceof DirectSequenceFindingDto) {
          DirectSequenceFindingDto previousDirectSequenceFindingDto = (DirectSequenceFindingDto) previousFinding;
          bundleKey = getKeyForFinding(ATTRIBUTE_AFTER_SEQUENCE_KEY, formatWithMarkup);
          params = new Object[]{
              previousDirectSequenceFindingDto.getFromActivityName(),
              previousDirectSequenceFindingDto.getToActivityName(),
              nextCategoricalAttributeFindingDto.getAttributeValue(),
              nextCategoricalAttributeFindingDto.getAttributeName(),
              metricInDays
          };
        } else {
          LOGGER.error("Unable to produce remaining insight findings text due to the previous finding not being of a valid finding type");
        }
      } else if (nextFinding instanceof ActivityFindingDto) {
        ActivityFindingDto nextActivityFindingDto = (ActivityFindingDto) nextFinding;
        // An activity finding is phrased only after an attribute finding; after an activity or
        // sequence finding the pair is logged.
        if (!(previousFinding instanceof CategoricalAttributeFindingDto)) {
          LOGGER.error("Unable to produce remaining insight findings text due to the previous finding not being of type CategoricalAttributeFindingDto when " +
              "the current finding is of type Activity finding");
        } else {
          CategoricalAttributeFindingDto previousCategoricalAttributeFindingDto = (CategoricalAttributeFindingDto) previousFinding;
          bundleKey = getKeyForFinding(ACTIVITY_AFTER_ATTRIBUTE_KEY, formatWithMarkup);
          params = new Object[]{
            previousCategoricalAttributeFindingDto.getAttributeValue(),
            previousCategoricalAttributeFindingDto.getAttributeName(),
            nextActivityFindingDto.getActivityName(),
            metricInDays
          };
        }
      } else if (nextFinding instanceof DirectSequenceFindingDto) {
        if (!(previousFinding instanceof CategoricalAttributeFindingDto)) {
          LOGGER.error("Unable to produce remaining insight findings text due to the previous finding not being of type CategoricalAttributeFindingDto when " +
              "the current finding is of type Sequence finding");
        } else {
          CategoricalAttributeFindingDto previousCategoricalAttributeFindingDto = (CategoricalAttributeFindingDto) previousFinding;
          DirectSequenceFindingDto nextDirectSequenceFindingDto = (DirectSequenceFindingDto) nextFinding;
          bundleKey = getKeyForFinding(SEQUENCE_AFTER_ATTRIBUTE_KEY, formatWithMarkup);
          params = new Object[]{
            previousCategoricalAttributeFindingDto.getAttributeValue(),
            previousCategoricalAttributeFindingDto.getAttributeName(),
            nextDirectSequenceFindingDto.getFromActivityName(),
            nextDirectSequenceFindingDto.getToActivityName(),
            metricInDays
          };
        }
      } else {
        LOGGER.error("Unable to produce remaining insight findings text due to the next finding not being of a valid finding type");
      }

      // One lookup serves every branch, using whichever key and arguments that branch set.
      String nextFindingString = ResourceFromBundleAppianInternal.getInternationalizedValue(
          PHQ_BUNDLE_W_PATH,
          bundleKey,
          userLocale,
          params
      );

      // The predecessor advances on every iteration, logged ones included, so each finding is
      // compared with the one directly before it in the list.
      previousFinding = nextFinding;
      remainingFindingsText.add(nextFindingString);
    }

    return remainingFindingsText;
  }

  /**
   * Returns the key unchanged when formatWithMarkup is false.
   */
  private static String getKeyForFinding(String resourceText, boolean formatWithMarkup) {
    if (formatWithMarkup) {
      return resourceText + WITH_MARKUP_KEY;
    }

    return resourceText;
  }
}
