/*
 * Default savings multipliers per finding kind: categorical attributes and repetitions count
 * fully, direct sequences and activities one quarter.
 */
package com.torneno.processHq.utils.savings;

public enum PotentialSavingsScalingFactor {
  CATEGORICAL_ATTRIBUTE(1D),
  REPETITION(1D),
  DIRECT_SEQUENCE(0.25D),
  ACTIVITY(0.25D)
  ;

  private final double factor;

  PotentialSavingsScalingFactor(double factor) {
    this.factor = factor;
  }

  public double getFactor() {
    return factor;
  }
}
