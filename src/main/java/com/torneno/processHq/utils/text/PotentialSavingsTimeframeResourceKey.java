/*
 * Maps each savings timeframe to its bundle key; callers resolve the key returned by
 * getResourceKey against the process HQ bundle themselves.
 */
package com.torneno.processHq.utils.text;

public enum PotentialSavingsTimeframeResourceKey {

  PROCESS_LIFETIME("phq.potentialSavings.timeframe.savings.processLifetime"),
  ANNUAL("phq.potentialSavings.timeframe.savings.annual"),
  QUARTERLY("phq.potentialSavings.timeframe.savings.quarterly"),
  MONTHLY("phq.potentialSavings.timeframe.savings.monthly"),
  WEEKLY("phq.potentialSavings.timeframe.savings.weekly");

  private final String resourceKey;

  PotentialSavingsTimeframeResourceKey(final String resourceKey) {
    this.resourceKey = resourceKey;
  }

  public String getResourceKey() {
    return resourceKey;
  }
}
