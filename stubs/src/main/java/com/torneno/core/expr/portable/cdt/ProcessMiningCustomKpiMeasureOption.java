// Stand-in for the platform's generated enumeration of the ProcessMiningCustomKpiMeasureOption data type; each constant's value is its name.
package com.torneno.core.expr.portable.cdt;

public enum ProcessMiningCustomKpiMeasureOption {
  AVERAGE, MEDIAN, TOTAL, MIN, MAX;
}
