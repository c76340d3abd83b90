// Stand-in for the platform's builder of dictionary values.
package com.torneno.core.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class FluentImmutableDictionary {
  private final Map<String, EntryValue> entries = new LinkedHashMap<>();

  public static FluentImmutableDictionary create() {
    return new FluentImmutableDictionary();
  }

  public static FluentImmutableDictionary fromExistingImmutableDictionary(ImmutableDictionary dictionary) {
    FluentImmutableDictionary d = new FluentImmutableDictionary();
    dictionary.getKeys().forEach(k -> d.put(k, dictionary.getValue(k)));
    return d;
  }

  public FluentImmutableDictionary put(String key, Value value) {
    entries.put(key, new EntryValue(value == null ? Value.getNull() : value));
    return this;
  }

  public Map<String, EntryValue> getEntries() {
    return entries;
  }

  public ImmutableDictionary toImmutableDictionary() {
    ArrayList<Value> values = new ArrayList<>();
    entries.values().forEach(e -> values.add(e.getValue()));
    return new ImmutableDictionary(new ArrayList<>(entries.keySet()), values);
  }

  public Value<ImmutableDictionary> toValue() {
    return Type.MAP.valueOf(toImmutableDictionary());
  }
}
