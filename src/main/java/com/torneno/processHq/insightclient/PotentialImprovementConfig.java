/*
 * Immutable potential improvement settings: normalization length in milliseconds, timeframe,
 * scaling factor, unit and comparison basis. The second constructor takes them from a savings
 * config and turns its percentage into a fraction, so a potential percentage of 25 gives 25 /
 * 100.0 = 0.25.
 */
package com.torneno.processHq.insightclient;

import com.torneno.processHq.persistence.entities.savings.MiningInsightSavingsCfg;
import com.torneno.processHq.persistence.entities.savings.PotentialSavingsTimeframe;
import com.torneno.processHq.persistence.entities.savings.PotentialSavingsUnit;

public record PotentialImprovementConfig(
    double normalizationLengthMs,
    PotentialSavingsTimeframe timeFrame,
    Double scalingFactor,
    PotentialSavingsUnit unit,
    String comparisonBasis
) {
  public static final int PERCENTAGE_DENOMINATOR = 100;

  public PotentialImprovementConfig(double normalizationLengthMs, MiningInsightSavingsCfg savingsCfg) {
    this(normalizationLengthMs,
        savingsCfg.getTimeframe(),
        savingsCfg.getPotentialPercentage() / (double) PERCENTAGE_DENOMINATOR,
        savingsCfg.getUnit(),
        savingsCfg.getComparisonBasisType());
  }

}
