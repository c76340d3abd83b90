// Stand-in for the platform's generated enumeration of the ProcessMiningSemanticType data type; each constant's value is its name.
package com.torneno.core.expr.portable.cdt;

public enum ProcessMiningSemanticType {
  CASE_ID, ACTION, START, COMPLETE, CATEGORIAL_ATTRIBUTE, NUMERIC_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE, EVENT_USER, AUTOMATION_TYPE;
}
