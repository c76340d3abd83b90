// Stand-in for the platform's argument trees of a parsed call.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Tree;

@lombok.Value
public class Args {
  String name;
  Tree[] children;

  public static Args newInstance(String name) {
    return new Args(name, new Tree[0]);
  }

  public static Args newInstance(String name, Tree[] children) {
    return new Args(name, children);
  }
}
