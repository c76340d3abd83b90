// Stand-in for the platform's generated enumeration of the ProcessMiningWarnOption data type; each constant's value is its name.
package com.torneno.core.expr.portable.cdt;

public enum ProcessMiningWarnOption {
  NONE, STALE, INVALIDATED, KPI_EDITED, IS_LEGACY;
}
