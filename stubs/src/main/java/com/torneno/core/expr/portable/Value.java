// Stand-in for the platform's expression value: a Type and the plain Java value it holds.
package com.torneno.core.expr.portable;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;

import com.torneno.core.API;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;

public class Value<T> implements Serializable {
  public static final Value TRUE = new Value<>(Type.BOOLEAN, Boolean.TRUE);
  public static final Value FALSE = new Value<>(Type.BOOLEAN, Boolean.FALSE);

  private final Type<T> type;
  private final T value;

  public Value(Type<T> type, T value) {
    this.type = type;
    this.value = value;
  }

  public static <T> Value<T> getNull() {
    return (Value<T>) Type.NULL.nullValue();
  }

  public static boolean isNull(Value v) {
    return v == null || v.isNull();
  }

  /** Wraps a plain Java value, taking the type from the value's class. */
  public static Value valueOf(Object o) {
    return o instanceof Value ? (Value) o : o instanceof Record ? ((Record) o).getType().valueOf(o) : Type.typeOf(o).valueOf(o);
  }

  public Type<T> getType() {
    return type;
  }

  public T getValue() {
    return value;
  }

  public boolean isNull() {
    return value == null || (value instanceof Value && ((Value) value).isNull());
  }

  /** A value of a variant (a Value inside a Value) gives the inner value. */
  public Value getRuntimeValue() {
    return value instanceof Value ? ((Value) value).getRuntimeValue() : this;
  }

  public Value dereference() {
    return this;
  }

  /** A list stays as it is, a single value becomes a list of one. */
  public Value enlist() {
    if (type.isList()) {
      return this;
    }
    Object array = Array.newInstance(type.getStorage(), value == null ? 0 : 1);
    if (value != null) {
      Array.set(array, 0, value);
    }
    return type.listOf().valueOf(array);
  }

  /** The typed form of this value: a type id (for maps and text) and the plain Java value. */
  public Object toTypedValue() {
    Long typeId = value instanceof ImmutableDictionary ? AppianTypeLong.MAP : value instanceof String ? AppianTypeLong.STRING : null;
    return new TypedValue(typeId, API.coreToJava(typeId, value));
  }

  public boolean booleanValue() {
    Boolean b = (Boolean) Type.BOOLEAN.castStorage(this, null);
    return b != null && b;
  }

  public long longValue() {
    Number n = (Number) Type.DOUBLE.castStorage(this, null);
    return n == null ? 0 : Math.round(n.doubleValue());
  }

  public int intValue() {
    return (int) longValue();
  }

  public double doubleValue() {
    Double d = Type.DOUBLE.castStorage(this, null);
    return d == null ? 0 : d;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Value && type.equals(((Value) o).type) && Objects.deepEquals(value, ((Value) o).value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, value instanceof Object[] ? Arrays.deepHashCode((Object[]) value) : value);
  }

  /** The text form of the value (empty for null, lists joined by "; "). */
  @Override
  public String toString() {
    String s = Type.STRING.castStorage(this, null);
    return s == null ? "" : s;
  }
}
