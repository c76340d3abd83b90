package com.torneno.processHq.utils.text;

/**
 * Lists singular and plural forms of each unit as separate constants, so the caller picks the form
 * by count before resolving the returned key.
 */
public enum PotentialSavingsUnitResourceKey {

  WEEKS("phq.potentialSavings.unit.weeks"),
  WEEK("phq.potentialSavings.unit.week"),
  DAYS("phq.potentialSavings.unit.days"),
  DAY("phq.potentialSavings.unit.day"),
  HOURS("phq.potentialSavings.unit.hours"),
  HOUR("phq.potentialSavings.unit.hour"),
  MINUTES("phq.potentialSavings.unit.minutes"),
  MINUTE("phq.potentialSavings.unit.minute");

  private final String resourceKey;

  PotentialSavingsUnitResourceKey(final String resourceKey) {
    this.resourceKey = resourceKey;
  }

  public String getResourceKey() {
    return resourceKey;
  }
}
