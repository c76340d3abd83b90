// Stand-in for the platform's generated enumeration of the ProcessMiningCustomKpiCountOption data type; each constant's value is its name.
package com.torneno.core.expr.portable.cdt;

public enum ProcessMiningCustomKpiCountOption {
  OCCURRENCE, CASE;
}
