// Stand-in for the platform's conversions between expression values and plain Java objects.
package com.torneno.core;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypedValue;

public final class API {
  private API() {
  }

  /** A plain Java form of a value's storage: dictionaries become maps, lists become lists. */
  public static Object coreToJava(Long typeId, Object coreValue) {
    Object v = coreValue instanceof Value ? ((Value) coreValue).getValue() : coreValue;
    if (v instanceof ImmutableDictionary) {
      Map<String, Object> map = new LinkedHashMap<>();
      ((ImmutableDictionary) v).asMap().forEach((k, x) -> map.put(k, coreToJava(null, x)));
      return map;
    }
    if (v != null && v.getClass().isArray()) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < Array.getLength(v); i++) {
        list.add(coreToJava(null, Array.get(v, i)));
      }
      return list;
    }
    return v;
  }

  /** The value of a typed value (or of a plain Java object). */
  public static Value typedValueToValue(Object typedValue) {
    return Value.valueOf(typedValue instanceof TypedValue ? ((TypedValue) typedValue).getValue() : typedValue);
  }
}
