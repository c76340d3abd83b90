// Stand-in for the platform's generated enumeration of the InvestigationGoal data type; each constant's value is its name.
package com.torneno.core.expr.portable.cdt;

public enum InvestigationGoal {
  CASE_DURATION, AUTOMATION, CONFORMANCE, CASE_OCCURRENCE;
}
