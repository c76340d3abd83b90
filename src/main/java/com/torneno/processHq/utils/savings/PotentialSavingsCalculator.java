/*
 * Estimates potential savings for process mining insights. One path turns a list of findings into
 * savings factors using an insight's saved config. The other computes a single rounded savings
 * value from an impact factor's score and an improvement config. Both multiply an impact by a
 * normalization factor, which rescales from the normalization length to the chosen timeframe, and
 * by a scaling factor taken from the config or from the kind of finding.
 */
package com.torneno.processHq.utils.savings;

import static com.torneno.processHq.persistence.entities.savings.PotentialSavingsTimeframe.PROCESS_LIFETIME;
import static com.torneno.processHq.utils.savings.PotentialSavingsScalingFactor.ACTIVITY;
import static com.torneno.processHq.utils.savings.PotentialSavingsScalingFactor.CATEGORICAL_ATTRIBUTE;
import static com.torneno.processHq.utils.savings.PotentialSavingsScalingFactor.DIRECT_SEQUENCE;
import static com.torneno.processHq.utils.savings.PotentialSavingsScalingFactor.REPETITION;

import com.torneno.processHq.insightclient.PotentialImprovementConfig;
import com.torneno.processHq.persistence.entities.savings.MiningInsightSavingsCfg;
import com.torneno.processHq.persistence.entities.savings.PotentialSavingsTimeframe;
import com.torneno.processminingclient.generated.model.ActivityFactor;
import com.torneno.processminingclient.generated.model.CategoricalFactor;
import com.torneno.processminingclient.generated.model.FollowerFactor;
import com.torneno.processminingclient.generated.model.ImpactFactorData;
import com.torneno.processminingclient.generated.model.ImpactFactorDataImpactFactor;
import com.torneno.type.cdt.value.ActivityFindingDto;
import com.torneno.type.cdt.value.CategoricalAttributeFindingDto;
import com.torneno.type.cdt.value.DirectSequenceFindingDto;
import com.torneno.type.cdt.value.ProcessMiningInsightFindingDto;
import com.torneno.type.cdt.value.ProcessMiningInsightSavingsFactorDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PotentialSavingsCalculator {

  public List<ProcessMiningInsightSavingsFactorDto> getPotentialSavingsFromFindings(MiningInsightSavingsCfg potentialSavingsCfg,
      Double normalizationLengthMs, List<ProcessMiningInsightFindingDto> findings, boolean insightContainsAttribute) {
    // Transform the list of findings into a list of factors based on the Insight's config
    List<ProcessMiningInsightSavingsFactorDto> factorList = new ArrayList<>();
    double normalizationFactor = getNormalizationFactor(potentialSavingsCfg.getTimeframe(), normalizationLengthMs);

    for (ProcessMiningInsightFindingDto singleFinding : findings) {
      double scalingFactor = getPotentialScalingFactor(potentialSavingsCfg.getPotentialPercentage(), singleFinding, insightContainsAttribute);
      // The snapshot impact is held as a string; a non-numeric value throws NumberFormatException
      // and no list is returned. Example: impact 100, a weekly timeframe over a one-day
      // normalization length gives factor 7, and a 50 percent config gives 100 × 7 × 0.5 = 350.
      double impact = Double.parseDouble(singleFinding.getSnapshotImpact());

      ProcessMiningInsightSavingsFactorDto savingsFactor = new ProcessMiningInsightSavingsFactorDto();
      savingsFactor.setFinding(singleFinding);
      savingsFactor.setPotentialSavings(impact * normalizationFactor * scalingFactor);
      factorList.add(savingsFactor);
    }
    return factorList;
  }

  /**
   * Process lifetime results keep factor 1; other timeframes divide their length by the
   * normalization length, so a zero length yields Infinity. The conversion runs before the check,
   * so a null timeframe throws.
   */
  public double getNormalizationFactor(PotentialSavingsTimeframe savingsTimeframe, Double normalizationLengthMs) {
    boolean shouldNormalizeResults = savingsTimeframe != PROCESS_LIFETIME;
    long timeframeMs = convertSavingsTimeframeToMilliseconds(savingsTimeframe);
    return shouldNormalizeResults ? timeframeMs / normalizationLengthMs : 1D;
  }

  /**
   * Chooses the same default multipliers as the finding-based path, but from the impact factor's
   * concrete type. Anything not categorical or activity is read as a follower factor, counting as
   * repetition when its from and to activities match.
   */
  public double getDefaultScalingFactor(ImpactFactorDataImpactFactor impactFactorDataImpactFactor, boolean insightContainsAttribute) {
    if (insightContainsAttribute) {
      return CATEGORICAL_ATTRIBUTE.getFactor();
    } else if (impactFactorDataImpactFactor.getActualInstance() instanceof CategoricalFactor) {
      return CATEGORICAL_ATTRIBUTE.getFactor();
    } else if (impactFactorDataImpactFactor.getActualInstance() instanceof ActivityFactor) {
      return ACTIVITY.getFactor();
    } else {
      FollowerFactor followerFactor = impactFactorDataImpactFactor.getFollowerFactor();
      return Objects.equals(followerFactor.getFromActivity(), followerFactor.getToActivity()) ? REPETITION.getFactor() : DIRECT_SEQUENCE.getFactor();
    }
  }

  public double getPotentialSavingsValue(PotentialImprovementConfig improvementConfig, ImpactFactorData factorData, boolean insightContainsAttribute) {
    double defaultScalingFactor = getDefaultScalingFactor(factorData.getImpactFactor(), insightContainsAttribute);
    PotentialSavingsTimeframe timeFrame = improvementConfig.timeFrame();
    double normalizationLengthMs = improvementConfig.normalizationLengthMs();
    double normalizationFactor = this.getNormalizationFactor(timeFrame, normalizationLengthMs);
    // Dividing by the default factor removes the scaling already in the score, so a configured
    // factor can replace it. Example: score 25 for an activity (0.25) descales to 100; with
    // process lifetime and a configured 0.5 the result rounds to 50, while a null or non-positive
    // factor restores 25.
    double descaledImpactScore = factorData.getImpactScore() * (1 / defaultScalingFactor);
    return Math.round(
        descaledImpactScore * normalizationFactor * (hasInvalidScalingFactor(improvementConfig) ? defaultScalingFactor : improvementConfig.scalingFactor())
    );
  }

  /**
   * A year is taken as 365 days, 31,536,000,000 ms; a quarter and a month are exact quarters and
   * twelfths of it. Process lifetime maps to 1, which getNormalizationFactor ignores, and any
   * constant not listed falls to the year length.
   */
  public static Long convertSavingsTimeframeToMilliseconds(PotentialSavingsTimeframe savingsTimeframe) {
    long dayInMilliseconds = 86_400_000;
    long yearInMilliseconds = dayInMilliseconds * 365;
    return switch (savingsTimeframe) {
      case PROCESS_LIFETIME -> 1L;
      case WEEK -> dayInMilliseconds * 7;
      case QUARTER -> yearInMilliseconds / 4;
      case MONTH -> yearInMilliseconds / 12;
      default -> yearInMilliseconds; // Year
    };
  }

  private static boolean hasInvalidScalingFactor(PotentialImprovementConfig improvementConfig) {
    return improvementConfig.scalingFactor() == null || improvementConfig.scalingFactor() <= 0;
  }

  private double getPotentialScalingFactor(double potentialSavingsPercentage, ProcessMiningInsightFindingDto insightFindingDto, boolean insightContainsAttribute) {
    // If the user specified a percentage on the Insight's config, division is needed to represent the double in decimal form
    if (potentialSavingsPercentage > 0D) {
      return potentialSavingsPercentage / 100;
    } else if (insightContainsAttribute) {
      return CATEGORICAL_ATTRIBUTE.getFactor();
    }
    Object finding = insightFindingDto.getFinding();
    if (finding instanceof CategoricalAttributeFindingDto) {
      return CATEGORICAL_ATTRIBUTE.getFactor();
    } else if (finding instanceof ActivityFindingDto) {
      return ACTIVITY.getFactor();
    }
    // Any finding that is neither categorical nor activity must be a direct sequence, otherwise
    // the cast throws ClassCastException; a sequence from an activity to itself counts as
    // repetition.
    DirectSequenceFindingDto sequenceFinding = (DirectSequenceFindingDto) finding;
    return Objects.equals(sequenceFinding.getFromActivityName(), sequenceFinding.getToActivityName()) ? REPETITION.getFactor() : DIRECT_SEQUENCE.getFactor();
  }
}
