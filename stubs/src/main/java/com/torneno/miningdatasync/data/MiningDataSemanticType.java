// Stand-in for the platform's semantic of a field in a mining event log.
package com.torneno.miningdatasync.data;

public enum MiningDataSemanticType {
  CASE_ID, ACTION, START, COMPLETE, CATEGORIAL_ATTRIBUTE, NUMERIC_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE, EVENT_USER,
  AUTOMATION_TYPE;

  public boolean isTimestamp() {
    return this == START || this == COMPLETE;
  }

  public boolean isCategorical() {
    return this == CATEGORIAL_ATTRIBUTE || this == EVENT_USER || this == AUTOMATION_TYPE;
  }

  public boolean isNumeric() {
    return this == NUMERIC_ATTRIBUTE;
  }
}
