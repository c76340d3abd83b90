// Stand-in for the platform's reaction result: a map with "success" and either the returned "value" or the "error" message.
package com.torneno.object.action;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public final class ReturnDictionary {
  private ReturnDictionary() {}

  public static Value returnSuccess(Value value) {
    return Type.MAP.valueOf(new ImmutableDictionary(new String[] {"success", "value"}, new Value[] {Value.TRUE, value}));
  }

  public static Value returnError(String message) {
    return Type.MAP.valueOf(new ImmutableDictionary(new String[] {"success", "error"},
        new Value[] {Value.FALSE, Type.STRING.valueOf(message)}));
  }
}
