// Stand-in for the platform's name domains of expression identifiers (fn!, fv!, a!/sys!).
package com.torneno.core.expr;

public enum Domain {
  SYS, FV, FN
}
