// Stand-in for the platform's generated enumeration of the PotentialSavingsTimeUnit data type; each constant's value is its name.
package com.torneno.core.expr.portable.cdt;

public enum PotentialSavingsTimeUnit {
  MINUTES, HOURS, DAYS, WEEKS;
}
