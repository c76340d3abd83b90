// Stand-in for the platform's generated enumeration of the ProcessMiningCustomKpiUnitOption data type; each constant's value is its name.
package com.torneno.core.expr.portable.cdt;

public enum ProcessMiningCustomKpiUnitOption {
  AUTOMATIC, DAYS_AND_HOURS, HOURS_AND_MINUTES, MINUTES_AND_SECONDS, WEEKS_AND_DAYS, MONTHS_AND_WEEKS, YEARS_AND_MONTHS;

  public String value() {
    return name();
  }
}
