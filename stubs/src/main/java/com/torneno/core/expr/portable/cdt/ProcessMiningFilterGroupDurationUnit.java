// Stand-in for the platform's generated enumeration of the ProcessMiningFilterGroupDurationUnit data type; each constant's value is its name.
package com.torneno.core.expr.portable.cdt;

public enum ProcessMiningFilterGroupDurationUnit {
  HOURS, DAYS, MONTHS, YEARS;
}
