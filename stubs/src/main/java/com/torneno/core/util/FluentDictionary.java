// Stand-in for the platform's builder of map values.
package com.torneno.core.util;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;

public class FluentDictionary {
  private final FluentImmutableDictionary entries = new FluentImmutableDictionary();

  public static FluentDictionary create() {
    return new FluentDictionary();
  }

  public FluentDictionary put(String key, Value value) {
    entries.put(key, value);
    return this;
  }

  public Value<ImmutableDictionary> toValue() {
    return entries.toValue();
  }
}
