// Stand-in for the platform's generated enumeration of the ProcessMiningFilterGroupAnalysisTimePeriod data type; each constant's value is its name.
package com.torneno.core.expr.portable.cdt;

public enum ProcessMiningFilterGroupAnalysisTimePeriod {
  LAST_7_DAYS, LAST_1_MONTH, LAST_3_MONTHS, LAST_6_MONTHS, LAST_12_MONTHS, YEAR_TO_DATE, ALL_TIME, CUSTOM;

  public static ProcessMiningFilterGroupAnalysisTimePeriod fromValue(String value) {
    return valueOf(value);
  }
}
