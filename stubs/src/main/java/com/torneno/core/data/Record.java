// Stand-in for the platform's value of a data type (CDT) or map: a dictionary that knows its type.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;

public class Record extends ImmutableDictionary {
  private final Type type;

  public Record(Type type, ImmutableDictionary fields) {
    super(fields);
    this.type = type;
  }

  /** True when the record has no field holding a value. */
  public boolean isNull() {
    return getKeys().stream().allMatch(k -> getValue(k).isNull());
  }

  @SuppressWarnings("unchecked")
  public Type<Record> getType() {
    return type;
  }
}
