// Stand-in for the platform's bridge from a data-type value to Java: a value whose fields can be read by name.
package com.torneno.type.cdt.value.bridge;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.type.cdt.value.AbstractCdt;

public abstract class FieldAddressableValue {
  public abstract Value toValue();

  /** The plain Java value: a Record or ImmutableDictionary for a data-type or map value. */
  public Object toValue_Value() {
    return toValue().getValue();
  }

  /** The field as Java: a bean for a known data type, a FieldAddressableValue for other dictionaries, else the plain value. */
  public Object get(String field) {
    Object o = toValue().getRuntimeValue().getValue();
    return o instanceof ImmutableDictionary ? AbstractCdt.toJava(((ImmutableDictionary) o).getValue(field)) : null;
  }

  /** Equal when the values are: data-type beans compare by content. */
  @Override
  public boolean equals(Object o) {
    return o instanceof FieldAddressableValue && toValue().equals(((FieldAddressableValue) o).toValue());
  }

  @Override
  public int hashCode() {
    return toValue().hashCode();
  }

  public static FieldAddressableValue of(Value value) {
    return new FieldAddressableValue() {
      @Override
      public Value toValue() {
        return value;
      }
    };
  }
}
