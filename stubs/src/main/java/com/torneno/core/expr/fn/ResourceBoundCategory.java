// Stand-in for the platform's category of the resource a function mostly waits on.
package com.torneno.core.expr.fn;

public enum ResourceBoundCategory {
  CPU, IO, RDBMS
}
