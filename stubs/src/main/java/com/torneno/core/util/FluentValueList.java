// Stand-in for the platform's builder of list values.
package com.torneno.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class FluentValueList implements Iterable<Value> {
  private final List<Value> values = new ArrayList<>();

  public static FluentValueList create() {
    return new FluentValueList();
  }

  /** The elements of a list value (a single value gives a list of one). */
  public static FluentValueList createFromExisting(Value list) {
    FluentValueList l = new FluentValueList();
    if (list != null && !list.isNull()) {
      l.values.addAll(Arrays.asList(Type.LIST.castStorage(list, null)));
    }
    return l;
  }

  public FluentValueList add(Value value) {
    values.add(value == null ? Value.getNull() : value);
    return this;
  }

  @Override
  public Iterator<Value> iterator() {
    return values.iterator();
  }

  /** A list of the elements' type when they all share one, otherwise a list of any values. */
  public Value toValue() {
    Type type = values.isEmpty() ? null : values.get(0).getType();
    if (type != null && !type.isList() && type != Type.NULL && values.stream().allMatch(v -> v.getType() == type)) {
      return type.listOf().valueOf(values.toArray());
    }
    return Type.LIST.valueOf(values.toArray());
  }
}
