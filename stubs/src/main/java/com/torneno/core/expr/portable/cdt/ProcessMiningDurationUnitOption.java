// Stand-in for the platform's generated enumeration of the ProcessMiningDurationUnitOption data type; each constant's value is its name.
package com.torneno.core.expr.portable.cdt;

public enum ProcessMiningDurationUnitOption {
  YEARS, MONTHS, WEEKS, DAYS, HOURS, MINUTES, SECONDS;

  public String value() {
    return name();
  }

  public static ProcessMiningDurationUnitOption fromValue(String value) {
    return valueOf(value);
  }
}
