// Stand-in for the platform's generated enumeration of the PotentialSavingsTimeframe data type; each constant's value is its name.
package com.torneno.core.expr.portable.cdt;

public enum PotentialSavingsTimeframe {
  WEEK, MONTH, QUARTER, YEAR, PROCESS_LIFETIME;
}
