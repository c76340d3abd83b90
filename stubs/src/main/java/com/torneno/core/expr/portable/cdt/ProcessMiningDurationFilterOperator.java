// Stand-in for the platform's generated enumeration of the ProcessMiningDurationFilterOperator data type; each constant's value is its name.
package com.torneno.core.expr.portable.cdt;

public enum ProcessMiningDurationFilterOperator {
  GREATER_THAN, LESS_THAN, GREATER_THAN_OR_EQUAL_TO, LESS_THAN_OR_EQUAL_TO;

  public static ProcessMiningDurationFilterOperator fromValue(String value) {
    return valueOf(value);
  }
}
