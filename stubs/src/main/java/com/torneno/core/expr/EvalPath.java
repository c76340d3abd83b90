// Stand-in for the platform's evaluation path: where an evaluation runs.
package com.torneno.core.expr;

@lombok.Value
public class EvalPath {
  boolean insideSystemRule;

  public static EvalPath init() {
    return new EvalPath(false);
  }

  public EvalPath insideSystemRule(boolean inside) {
    return new EvalPath(inside);
  }
}
