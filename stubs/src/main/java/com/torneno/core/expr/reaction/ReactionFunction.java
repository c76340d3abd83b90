// Stand-in for the platform's reaction: a named action that a page triggers with its arguments.
package com.torneno.core.expr.reaction;

import com.torneno.core.expr.portable.Value;

public interface ReactionFunction {
  String getKey();

  Value activate(Value[] args);
}
