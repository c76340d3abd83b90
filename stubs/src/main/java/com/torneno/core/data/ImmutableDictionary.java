// Stand-in for the platform's dictionary value: ordered keys, each mapped to a Value.
package com.torneno.core.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import com.torneno.core.expr.portable.Value;

public class ImmutableDictionary implements FieldAddressable, Serializable {
  private final LinkedHashMap<String, Value> entries = new LinkedHashMap<>();

  public ImmutableDictionary(String[] keys, Value[] values) {
    this(Arrays.asList(keys), Arrays.asList(values));
  }

  public ImmutableDictionary(List<String> keys, List<? extends Value> values) {
    if (keys.size() != values.size()) {
      throw new IllegalArgumentException("Keys and values differ in number: " + keys.size() + " vs " + values.size());
    }
    for (int i = 0; i < keys.size(); i++) {
      entries.put(keys.get(i), values.get(i) == null ? Value.getNull() : values.get(i));
    }
  }

  protected ImmutableDictionary(ImmutableDictionary other) {
    entries.putAll(other.entries);
  }

  public static ImmutableDictionary empty() {
    return new ImmutableDictionary(List.of(), List.of());
  }

  /** From a map whose values are Values or plain Java values. */
  public static ImmutableDictionary of(Map<?, ?> map) {
    return of(map, Value::valueOf);
  }

  public static <V> ImmutableDictionary of(Map<?, V> map, Function<? super V, ? extends Value> toValue) {
    List<String> keys = new ArrayList<>();
    List<Value> values = new ArrayList<>();
    map.forEach((k, v) -> {
      keys.add(String.valueOf(k));
      values.add(toValue.apply(v));
    });
    return new ImmutableDictionary(keys, values);
  }

  /** From alternating keys and values (Values or plain Java values). */
  public static ImmutableDictionary of(Object... keysAndValues) {
    List<String> keys = new ArrayList<>();
    List<Value> values = new ArrayList<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      keys.add(String.valueOf(keysAndValues[i]));
      values.add(Value.valueOf(keysAndValues[i + 1]));
    }
    return new ImmutableDictionary(keys, values);
  }

  public boolean containsKey(String key) {
    return entries.containsKey(key);
  }

  /** The value at the key; a null Value when the key is absent. */
  public Value getValue(String key) {
    Value v = entries.get(key);
    return v == null ? Value.getNull() : v;
  }

  /** The value at the key; null when the key is absent. */
  @Override
  public Value get(String key) {
    return entries.get(key);
  }

  public List<String> getKeys() {
    return new ArrayList<>(entries.keySet());
  }

  public List<String> getFieldKeys() {
    return getKeys();
  }

  public int getIndex(String key) {
    return getKeys().indexOf(key);
  }

  public Map<String, Value> asMap() {
    return Collections.unmodifiableMap(entries);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ImmutableDictionary && entries.equals(((ImmutableDictionary) o).entries);
  }

  @Override
  public int hashCode() {
    return Objects.hash(entries);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("[");
    entries.forEach((k, v) -> sb.append(sb.length() > 1 ? ", " : "").append(k).append(':').append(v));
    return sb.append(']').toString();
  }
}
