/*
 * Builds one localized potential-savings sentence for a whole list of insight findings, from the
 * process-hq bundle. buildInsightPotentialSavingsText looks at the last finding and at the first
 * activity and first direct-sequence finding in the list, then delegates to a single-finding or a
 * multiple-finding method that picks a message key from those types. Each key takes its own order
 * of finding names, savings percentage and savings-in-days text.
 */
package com.torneno.processHq.utils;

import com.torneno.core.expr.fn.text.ResourceFromBundleAppianInternal;
import com.torneno.type.cdt.value.ActivityFindingDto;
import com.torneno.type.cdt.value.CategoricalAttributeFindingDto;
import com.torneno.type.cdt.value.DirectSequenceFindingDto;
import com.torneno.type.cdt.value.ProcessMiningInsightFindingDto;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InsightPotentialSavingsTextHelper {
  private static final Logger LOGGER = LoggerFactory.getLogger(InsightPotentialSavingsTextHelper.class);
  private static final String BUNDLE_PREFIX = "text.java.com.torneno.core.";
  private static final String PHQ_BUNDLE = "process-hq.resources";
  public static final String PHQ_BUNDLE_W_PATH = BUNDLE_PREFIX + PHQ_BUNDLE;
  /**
   * In the X_AND_Y keys the list's last finding is of type Y; ATTRIBUTE_ONLY covers a one-finding
   * list and ATTRIBUTES_ONLY a longer list with no activity or sequence finding.
   */
  public static final String ATTRIBUTE_ONLY = "phq.potentialSavings.attributeOnly";
  public static final String ATTRIBUTES_ONLY = "phq.potentialSavings.attributesOnly";
  public static final String SEQUENCE_ONLY = "phq.potentialSavings.sequenceOnly";
  public static final String ACTIVITY_ONLY = "phq.potentialSavings.activityOnly";
  public static final String SEQUENCE_AND_ATTRIBUTE = "phq.potentialSavings.sequenceAndAttribute";
  public static final String ACTIVITY_AND_ATTRIBUTE = "phq.potentialSavings.activityAndAttribute";
  public static final String ATTRIBUTE_AND_SEQUENCE = "phq.potentialSavings.attributeAndSequence";
  public static final String ATTRIBUTE_AND_ACTIVITY = "phq.potentialSavings.attributeAndActivity";

  private InsightPotentialSavingsTextHelper() {
  }

  /**
   * An empty list returns an empty string before any lookup. The two stream searches keep only the
   * first activity and the first sequence finding, so later findings of the same type never reach
   * the text.
   */
  public static String buildInsightPotentialSavingsText(List<ProcessMiningInsightFindingDto> findings, Integer savingsPercentage, String savingsInDays, Locale locale) {
    if (findings.isEmpty()) {
      return "";
    }
    Object lastFinding = findings.get(findings.size() - 1).getFinding();
    boolean isSoleFinding = findings.size() == 1;
    Optional<ProcessMiningInsightFindingDto> activityFinding = findings.stream().filter(finding -> finding.getFinding() instanceof ActivityFindingDto).findFirst();
    Optional<ProcessMiningInsightFindingDto> sequenceFinding = findings.stream().filter(finding -> finding.getFinding() instanceof DirectSequenceFindingDto).findFirst();

    if (isSoleFinding) {
      // With one finding, whichever Optional is present tells its type, so the single-finding
      // method needs no instanceof check on lastFinding.
      return getSingleFindingPotentialSavingsText(lastFinding, activityFinding, sequenceFinding, savingsPercentage, savingsInDays, locale);
    }

    return getMultipleFindingsPotentialSavingsText(findings, lastFinding, activityFinding, sequenceFinding, savingsPercentage, savingsInDays, locale);
  }

  /**
   * Checks activity, then sequence, and otherwise casts the sole payload to an attribute finding.
   * Argument order differs per key: ACTIVITY_ONLY puts the name before the percentage, while
   * ATTRIBUTE_ONLY puts the percentage before the attribute value and name.
   */
  private static String getSingleFindingPotentialSavingsText(Object lastFinding, Optional<ProcessMiningInsightFindingDto> activityFinding, Optional<ProcessMiningInsightFindingDto> sequenceFinding, Integer savingsPercentage, String savingsInDays, Locale locale) {
    if (activityFinding.isPresent()) {
      ActivityFindingDto findingDto = (ActivityFindingDto) activityFinding.get().getFinding();
      return ResourceFromBundleAppianInternal.getInternationalizedValue(PHQ_BUNDLE_W_PATH, ACTIVITY_ONLY, locale, findingDto.getActivityName(), savingsPercentage, savingsInDays);
    } else if (sequenceFinding.isPresent()) {
      DirectSequenceFindingDto findingDto = (DirectSequenceFindingDto) sequenceFinding.get().getFinding();
      return ResourceFromBundleAppianInternal.getInternationalizedValue(PHQ_BUNDLE_W_PATH, SEQUENCE_ONLY, locale, findingDto.getFromActivityName(), findingDto.getToActivityName(), savingsPercentage, savingsInDays);
    } else {
      CategoricalAttributeFindingDto findingDto = (CategoricalAttributeFindingDto) lastFinding;
      return ResourceFromBundleAppianInternal.getInternationalizedValue(PHQ_BUNDLE_W_PATH, ATTRIBUTE_ONLY, locale, savingsPercentage, findingDto.getAttributeValue(), findingDto.getAttributeName(), savingsInDays);
    }
  }

  /**
   * Branches are tried in order, so a list holding both an activity and a sequence finding and
   * ending in an attribute gets ACTIVITY_AND_ATTRIBUTE. Examples: [attr A, attr B] uses
   * ATTRIBUTES_ONLY with B's value and name; [activity X, attr B] uses ACTIVITY_AND_ATTRIBUTE with
   * X and B; [attr A, activity X] uses ATTRIBUTE_AND_ACTIVITY with A and X.
   */
  private static String getMultipleFindingsPotentialSavingsText(List<ProcessMiningInsightFindingDto> findings, Object lastFinding, Optional<ProcessMiningInsightFindingDto> activityFinding, Optional<ProcessMiningInsightFindingDto> sequenceFinding, Integer savingsPercentage, String savingsInDays, Locale locale) {
    // With no activity or sequence finding, the last payload is cast to an attribute finding and
    // only it is named.
    if (!activityFinding.isPresent() && !sequenceFinding.isPresent()) {
      CategoricalAttributeFindingDto findingDto = (CategoricalAttributeFindingDto) lastFinding;
      return ResourceFromBundleAppianInternal.getInternationalizedValue(PHQ_BUNDLE_W_PATH, ATTRIBUTES_ONLY, locale, savingsPercentage, findingDto.getAttributeValue(), findingDto.getAttributeName(), savingsInDays);
    } else if (activityFinding.isPresent() && lastFinding instanceof CategoricalAttributeFindingDto) {
      ActivityFindingDto findingDtoAsActivity = (ActivityFindingDto) activityFinding.get().getFinding();
      CategoricalAttributeFindingDto findingDtoAsAttribute = (CategoricalAttributeFindingDto) lastFinding;
      return ResourceFromBundleAppianInternal.getInternationalizedValue(PHQ_BUNDLE_W_PATH, ACTIVITY_AND_ATTRIBUTE, locale, findingDtoAsActivity.getActivityName(), savingsPercentage, findingDtoAsAttribute.getAttributeValue(), findingDtoAsAttribute.getAttributeName(), savingsInDays);
    } else if (sequenceFinding.isPresent() && lastFinding instanceof CategoricalAttributeFindingDto) {
      DirectSequenceFindingDto findingDtoAsSequence = (DirectSequenceFindingDto) sequenceFinding.get().getFinding();
      CategoricalAttributeFindingDto findingDtoAsAttribute = (CategoricalAttributeFindingDto) lastFinding;
      return ResourceFromBundleAppianInternal.getInternationalizedValue(PHQ_BUNDLE_W_PATH, SEQUENCE_AND_ATTRIBUTE, locale, findingDtoAsSequence.getFromActivityName(), findingDtoAsSequence.getToActivityName(), savingsPercentage, findingDtoAsAttribute.getAttributeValue(), findingDtoAsAttribute.getAttributeName(), savingsInDays);
    } else if (lastFinding instanceof ActivityFindingDto && findings.get(findings.size() - 2).getFinding() instanceof CategoricalAttributeFindingDto){
      ActivityFindingDto findingDtoAsActivity = (ActivityFindingDto) lastFinding;
      Object secondToLastFinding = findings.get(findings.size() - 2).getFinding();
      CategoricalAttributeFindingDto findingDtoAsAttribute = (CategoricalAttributeFindingDto) secondToLastFinding;
      return ResourceFromBundleAppianInternal.getInternationalizedValue(PHQ_BUNDLE_W_PATH, ATTRIBUTE_AND_ACTIVITY, locale, findingDtoAsAttribute.getAttributeValue(), findingDtoAsAttribute.getAttributeName(), findingDtoAsActivity.getActivityName(), savingsPercentage, savingsInDays);
    } else if (lastFinding instanceof DirectSequenceFindingDto && findings.get(findings.size() - 2).getFinding() instanceof CategoricalAttributeFindingDto) {
      DirectSequenceFindingDto findingDtoAsSequence = (DirectSequenceFindingDto) lastFinding;
      Object secondToLastFinding = findings.get(findings.size() - 2).getFinding();
      CategoricalAttributeFindingDto findingDtoAsAttribute = (CategoricalAttributeFindingDto) secondToLastFinding;
      return ResourceFromBundleAppianInternal.getInternationalizedValue(PHQ_BUNDLE_W_PATH, ATTRIBUTE_AND_SEQUENCE, locale, findingDtoAsAttribute.getAttributeValue(), findingDtoAsAttribute.getAttributeName(), findingDtoAsSequence.getFromActivityName(), findingDtoAsSequence.getToActivityName(), savingsPercentage, savingsInDays);
    } else {
      // Other shapes, such as a sequence finding last right after an activity finding, are logged
      // and fall through to the empty string.
      LOGGER.error("Unable to produce insight potential savings text for multiple findings");
    }

    return "";
  }
}
