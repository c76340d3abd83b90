// Stand-in for the platform's variable bindings of an expression context.
package com.torneno.core.expr.bind;

import java.util.HashMap;
import java.util.Map;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.portable.Value;

public class AppianBindings {
  private final Map<Id, Value> values = new HashMap<>();

  public void set(Id id, Value value) {
    values.put(id, value);
  }

  public Value get(Id id) {
    return values.get(id);
  }
}
